// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); no ad is ever served.
package com.facebook.ads;

/**
 * Any ad object passed to the listeners.
 */
public interface Ad {
}
