/*
 * Single-method callback that receives one string result on task completion.
 */
package com.ralrivik.flightcgk;

public interface AsyncTaskCompleteListener
{
    void onTaskComplete(String result);
}
