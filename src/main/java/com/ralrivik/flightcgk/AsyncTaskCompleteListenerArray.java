/*
 * Single-method callback receiving a list of DataFlight items together with a BitmapMemoryCache on
 * completion.
 */
package com.ralrivik.flightcgk;

import com.tonicartos.widget.stickygridheaders.BitmapMemoryCache;
import com.tonicartos.widget.stickygridheaders.DataFlight;

import java.util.ArrayList;

public interface AsyncTaskCompleteListenerArray
{
    void onTaskComplete(ArrayList<DataFlight> result, BitmapMemoryCache cache);
}
