#!/usr/bin/env bash
# Run by the pom (initialize): unpacks each AAR that Maven copied to target/aar into the class path
# of its scope, then compiles the manifest and resources with Debian's aapt into R.java and the
# resource package that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for f in $t/aar/*/*.aar; do
  out=$t/classes
  [ "$(basename "$(dirname "$f")")" = test ] && out=$t/test-classes
  d=$t/aar-unpacked/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$OLDPWD/$j"); fi
  done
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.compat \
  -M src/main/AndroidManifest.xml -S src/main/res \
  -S $t/aar-unpacked/com.android.support.support-compat-28.0.0/res \
  -I "$1" -J $t/generated-sources/r -F $t/resources.ap_
