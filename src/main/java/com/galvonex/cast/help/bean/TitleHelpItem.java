package com.galvonex.cast.help.bean;

/**
 * 使用帮助 section header; its text lives in the row layout.
 */
public class TitleHelpItem {
}
