/*
 * Turns configuration text for the main screen's bottom sheet into button entities, one per line,
 * in line order. Each line is split on "=" into image resource name, title and identifier. Blank
 * lines and lines containing "#" anywhere are skipped.
 */
package com.bj.jhwlkj.ytzc.parse;

import com.bj.jhwlkj.ytzc.entity.MainBottomSheetButtonEntity;

import java.util.ArrayList;

/**
 * 主界面bottomShadLayout的解析类
 *
 */
public class MainBottomSheetLayoutParse {
	
	public static ArrayList<MainBottomSheetButtonEntity> parseFileString(String text){
		ArrayList<MainBottomSheetButtonEntity> entityLists = new ArrayList<MainBottomSheetButtonEntity>();
		String[] str_array=text.split("\n");
		int strArraySize = str_array.length;
		for(int i=0;i<strArraySize;i++){
			String temp_str = str_array[i];
			MainBottomSheetButtonEntity entity = null;
			if(temp_str.trim().contains("#")||temp_str.trim().equals("")){
				continue;
			}
			temp_str.trim();
			// A line "ic_map = Map = map" gives image "ic_map", title "Map" and identifier "map".
			// A line with fewer than two "=" throws an uncaught ArrayIndexOutOfBoundsException,
			// and any parts after the third are ignored.
			String[] split_str = temp_str.split("=");
			String temp_image_resname = split_str[0];
			temp_image_resname = temp_image_resname.trim();
			String temp_title = split_str[1];
			temp_title = temp_title.trim();
			String temp_identifier = split_str[2];
			temp_identifier=temp_identifier.trim();
			entity = new MainBottomSheetButtonEntity();
			entity.setImageResName(temp_image_resname);
			entity.setTitle(temp_title);
			entity.setIdentifier(temp_identifier);
			entityLists.add(entity);
		}
		return entityLists;
	}

}
