package com.prinetro.qilin.util;

import com.prinetro.qilin.model.DistrictInfor;

import java.util.Comparator;

public class PinyinComparator implements Comparator<DistrictInfor> {
    @Override
    public int compare(DistrictInfor lhs, DistrictInfor rhs) {
		// Entries indexed "@" sort first and "#" sort last. Equal indexes are equal, and all other
		// indexes compare as plain strings.
		if (lhs.getCharindex().equals(rhs.getCharindex())) {
			return 0;
		} else if (lhs.getCharindex().equals("@")
				|| rhs.getCharindex().equals("#")) {
			return -1;
		} else if (lhs.getCharindex().equals("#")
				|| rhs.getCharindex().equals("@")) {
			return 1;
		} else {
			return lhs.getCharindex().compareTo(rhs.getCharindex());
		}
    }
}
