/*
 * Wraps an OpenCV KNN background subtractor with a 10-frame history, the given distance threshold
 * and no shadow detection; each apply updates the model at learning rate 0.9 into one reused mask.
 */
package com.main.opencv;

import org.opencv.core.Mat;
import org.opencv.video.BackgroundSubtractorKNN;
import org.opencv.video.Video;

public class MotionDetect {

    private final BackgroundSubtractorKNN backgroundSubtractor;
    private final Mat fgMask;

    public MotionDetect(int sensutivity) {
        backgroundSubtractor = Video.createBackgroundSubtractorKNN(10, sensutivity, false);


        fgMask = new Mat();
    }

    public Mat getForegroundMask(Mat image) {
        backgroundSubtractor.apply(image, fgMask, 0.9);
        return fgMask;
    }

    public void clearBackgroundSubtractor() { backgroundSubtractor.clear(); }
}
