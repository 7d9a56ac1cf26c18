/*
 * Four purchase states that FragmentFavs turns into the remove-ads button's look and action.
 */
package com.teltavel.donaldtrumpsoundboard;

public enum BillingState {
    INIT,
    READY,
    PURCHASED,
    ERROR
}
