// Stand-in for the drawee library's entry point, under the name the code calls: a.b() gives a
// controller builder.
package com.facebook.drawee.a.a;

public class a_2 {
    public static class a {
        public static c_2 b() {
            return new c_2();
        }
    }
}
