package com.jalletro;

/**
 * Entry of NavigatorSlim.chkList; the list holds nothing yet.
 */
public class CheckList {
}
