package com.seltarel.office.beans;

/** One page of the broadcasts the user collected, in the form of the broadcast list. */
public class CollectBean extends PlayBean {
}
