/*
 * Carries what reader mode shows for a page: content HTML, title, author, date, CSS and image
 * URLs, and next and previous page links.
 */
package com.z28j.gson.model;

/**
 * 阅读模式使用的网站信息
 */
public class ReaderInfo {
    public String bodyHTML;// 首页和正文页面中的内容框
    public String title;// 文章的标题
    public String author;// 文章的作者
    public String date;// 文章发表的时间
    public String[] cssUrls;// 需要引入的CSS地址
    public String[] imgs;// 文章中的图片
    public String nextPageButtonHtml;// 下一页按钮的HTML
    public String nextPageUrl;// 下一页的url地址
    public String lastPageurl;// 上一页的url地址
}
