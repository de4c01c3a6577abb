// Stand-in for a type of Facebook Audience Network (not served by any registry here), under the
// name the SDK piece m.java (kept from the project) takes as a parameter; it only has to compile m.
package com.facebook.ads;

public interface i {
}
