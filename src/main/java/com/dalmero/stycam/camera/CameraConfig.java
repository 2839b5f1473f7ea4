/*
 * Saves camera UI choices (last filter, last collage, touch capture, delay timer, beauty level and
 * a text-colour flag) in one private preferences file, through a singleton created on first use.
 * Every getter and private put helper opens the preferences if they are not open yet, so any
 * method can be called first. The last filter is stored by its path when possible. On reading,
 * that path is matched against the current list of filters followed by stickers, so a saved choice
 * follows its item if the lists are reordered. A bare index is saved only when the position
 * matches no item.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;

import java.util.List;

public class CameraConfig {
  /**
   * Created by the first getInstance call, using the Context passed then; Contexts passed in later
   * calls are ignored.
   */
  private static CameraConfig instance = null;
  /**
   * Opened on first read or write; each access path checks for null before using it.
   */
  private SharedPreferences prefs = null;
  private Context context = null;
  private CameraConfig(Context c) {
    context = c;
  }

  public static CameraConfig getInstance(Context context) {
    if (instance == null) {
      instance = new CameraConfig(context);
    }
    return instance;
  }

  /**
   * apply() makes the value readable from prefs at once and writes it to disk in the background.
   */
  private void putBoolean(String key, boolean value){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  private void putInt(String key, int value){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  private void putString(String key, String value){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  /**
   * Treats the index as a position in filters followed by stickers. With 5 filters and 3 stickers,
   * index 6 returns stickerItems.get(1). Index 8, or any negative index, returns null.
   */
  public Filter filterAt(int index, List<Filter> filterItems, List<Filter> stickerItems){
    Filter filterInfo = null;
    if (filterItems != null && index >= 0 && index < filterItems.size()){
      filterInfo = filterItems.get(index);
    }else if (index >= filterItems.size() && index < filterItems.size() + stickerItems.size()){
      filterInfo = stickerItems.get(index - filterItems.size());
    }
    return filterInfo;
  }

  /**
   * Compares paths exactly and searches filters before stickers; if paths repeat, the first match
   * wins. A sticker's position is offset by the filter count so it agrees with filterAt. Returns
   * -1 for a null path or when nothing matches.
   */
  public int indexOfFilter(String path, List<Filter> filterItems, List<Filter> stickerItems){
    if (path != null){
      if (filterItems != null){
        for (int i = 0; i < filterItems.size(); i++){
          Filter filterInfo = filterItems.get(i);
          if (filterInfo.getPath().equals(path)){
            return i;
          }
        }
      }

      if (stickerItems != null){
        for (int i = 0; i < stickerItems.size(); i++){
          Filter filterInfo = stickerItems.get(i);
          if (filterInfo.getPath().equals(path)){
            return i + (filterItems != null ? filterItems.size() : 0);
          }
        }
      }
    }
    return -1;
  }

  /**
   * Tries the saved path against the current lists first. If there is no saved path, or it no
   * longer matches, it uses the saved index instead. That index is raised by 2 when it is at least
   * the filter count plus 2 (with 10 filters, a stored 12 returns 14), and it never goes below 0.
   */
  public int getLastFilterIndex(){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    String path = prefs.getString("lastFilterPath", null);
    if (path != null){
      int index = indexOfFilter(path, FilterManager.getFilterList(), FilterManager.getStickerList());
      if (index != -1){
        return index;
      }
    }
    int lastFilterIndex = prefs.getInt("lastFilterIndex", 0);
    if (lastFilterIndex >= FilterManager.getFilterList().size() + 2){
      lastFilterIndex += 2;
    }
    return lastFilterIndex >= 0 ? lastFilterIndex : 0;
  }

  /**
   * Negative indexes become 0. When the index resolves to an item, only its path is written and
   * the stored index is left as it was. Otherwise the path is set to null, so getLastFilterIndex
   * falls back to the index saved here.
   */
  public void setLastFilterIndex(int index){
    if (index < 0) index = 0;
    Filter filterInfo = filterAt(index, FilterManager.getFilterList(), FilterManager.getStickerList());
    if (filterInfo != null){
      putString("lastFilterPath", filterInfo.getPath());
    }else{
      putString("lastFilterPath", null);
      putInt("lastFilterIndex", index);
    }
  }

  public int getLastCollageIndex(){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    return prefs.getInt("lastCollageIndex", 0);
  }

  /**
   * Negative indexes are stored as 0.
   */
  public void setLastCollageIndex(int index){
    putInt("lastCollageIndex", index >= 0 ? index : 0);
  }

  public boolean isTouchCapture(){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    return prefs.getBoolean("isTouchCapture", false);
  }

  public void setTouchCapture(boolean value){
    putBoolean("isTouchCapture", value);
  }

  public int getDelayCaptureTimer(){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    return prefs.getInt("delayCaptureTimer", 0);
  }

  public void setDelayCaptureTimer(int timer){
    putInt("delayCaptureTimer", timer);
  }

  public int getBeautyLevel(){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    // Returns 2 when no level has been saved.
    return prefs.getInt("beautyLevel", 2);
  }

  public void setBeautyLevel(int level){
    putInt("beautyLevel", level);
  }

  public boolean isFilterItemTextColor(){
    if (prefs == null) {
      prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
    }
    return prefs.getBoolean("filterItemTextColor", false);
  }

  public void setFilterItemTextColor(boolean value){
    putBoolean("filterItemTextColor", value);
  }
}
