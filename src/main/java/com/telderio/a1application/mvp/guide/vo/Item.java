/*
 * One guide page: the image URL to load and its accessibility description.
 */
package com.telderio.a1application.mvp.guide.vo;

/**
 * 一张引导页
 */
public class Item {

    public String description;
    public String imageUrl;
}
