/*
 * Pairs a Camera2 scene-mode constant with its spinner label.
 */
package com.main.spinner;

public class SceneValue {
    int sceneInt;
    String sceneName;
    public SceneValue(int scval, String strname){
        sceneInt = scval;
        sceneName = strname;
    }
}
