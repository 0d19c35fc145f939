// Stand-in for Android-WheelView's IPickerViewData (not served): the text a picker shows for an item.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
