// Stand-in for Facebook Account Kit AccountKit under its obfuscated name a_2.
package com.facebook.accountkit;

public class a_2 extends AccountKit {
}
