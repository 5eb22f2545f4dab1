/*
 * Launches WebViewActivity with a type extra that selects either picking and cropping an image or
 * deleting the saved one.
 */
package com.CALRIDOR.BDemo;

import android.content.Context;
import android.content.Intent;

public class ImagePickerTools
{
    public void TakePhoto(Context context, String type){
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
