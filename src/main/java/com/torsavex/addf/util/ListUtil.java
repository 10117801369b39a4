/*
 * Returns the strings of one list that are absent from another.
 */
package com.torsavex.addf.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    //获取originList中不在nowUserinfoList里的内容
    public static List<String> listDifference(List<String> originList, List<String> nowUserinfoList) {
        // Works on copies, so neither argument changes. removeAll drops every copy of a shared
        // value, so [a,b,b,c] minus [b] gives [a,c].
        List<String> originDataList = new ArrayList<>(originList);
        List<String> nowUserList = new ArrayList<>(nowUserinfoList);
        List<String> common = new ArrayList<>(originDataList);
        common.retainAll(nowUserList); // 两个列表共有的内容
        originDataList.removeAll(common); // 删除originDataList中与nowUserList相同的内容
        return originDataList;
    }
}
