/*
 * Declares an empty package-private class with no members.
 */
package com.jalvero.phonetoken.util;

class Placeholder {
}
