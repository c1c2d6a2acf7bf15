package com.telderio.a1application.bussiness.cookieManager;

/**
 * Declares no members; the pay-list index values live in CookieManager.PayListIndex.
 */
public class CookieManager$PayListIndex$ {
}
