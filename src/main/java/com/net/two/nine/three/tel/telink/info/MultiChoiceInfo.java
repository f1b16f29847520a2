package com.net.two.nine.three.tel.telink.info;

/**
 * Entry of the multi-choice picture grid: a folder (MultiChoiceDirInfo) or a picture
 * (MultiChoiceFileInfo).
 */
public class MultiChoiceInfo {
}
