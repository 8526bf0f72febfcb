package com.cyrano.fhfx.magazine.info;

/**
 * 期刊的一期
 */
public class MagazineListInfo {
}
