/*
 * MediaRecorder subclass that adds no fields or methods of its own.
 */
package com.main.registrator2;

import android.media.MediaRecorder;

public class MyMediaRecorder extends MediaRecorder {
}
