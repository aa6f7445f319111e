// Part of the server stand-in (see StubServer): one account of the app's backend.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Account {
    public String username;
    public String password;
    public String uid;
    public String nickname;
    public String avatar;
    /** The bound phone; "" when none is bound. */
    public String mobile = "";
    /** The device token issued on verify or bind; "" when none. */
    public String token = "";
    /** Times of the logins confirmed from the app (QR login), shown on the footprint page. */
    public final List<String> logins = new ArrayList<>();
}
