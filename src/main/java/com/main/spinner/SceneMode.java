/*
 * Builds the list of scene modes the chosen camera reports, each paired with a readable label, and
 * converts between spinner positions and Camera2 scene-mode constants. The constructor fetches
 * CameraCharacteristics once, and createArraySceneModeAvailable must then run to fill
 * arrayListScene, which the other methods only read. Labels and modes share one order, so spinner
 * position i is always list entry i.
 */
package com.main.spinner;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;

public class SceneMode {

    String  [] cameraList;
    private CameraCharacteristics characteristics;
    private CameraManager manager;
    /**
     * Index into cameraList of the camera whose modes are listed; a value past the end falls back
     * to 0.
     */
    protected int mCameraToUse = 0;
    /**
     * Entries follow the order in which the camera reports its modes, with unlabelled ones
     * skipped; nothing clears the list, so a second createArraySceneModeAvailable call appends
     * duplicates.
     */
    ArrayList<SceneValue> arrayListScene = new ArrayList<>();

    public SceneMode(Context context){
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraList = manager.getCameraIdList();
            if (mCameraToUse >= cameraList.length) {
                mCameraToUse = 0;
            }
            // An empty camera list falls back to id "0". If the lookup throws
            // CameraAccessException, characteristics stays null, and createArraySceneModeAvailable
            // then finds no mode.
            String id = cameraList.length == 0 ? "0" : cameraList[mCameraToUse];
            characteristics = manager.getCameraCharacteristics(id);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    public boolean createArraySceneModeAvailable(){

        // Without characteristics the list stays empty and the result is false.
        if (characteristics == null) return false;
        int[] sceneModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        // Each sceneInt is the CaptureRequest scene mode itself. Modes not listed, such as
        // high-speed video, are skipped.
        for (int mode : sceneModes) {
            if(mode == CaptureRequest.CONTROL_SCENE_MODE_DISABLED){
                arrayListScene.add(new SceneValue(mode, "disable"));
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY){
                arrayListScene.add(new SceneValue(mode, "face priority"));
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_ACTION){
                arrayListScene.add(new SceneValue(mode, "action"));
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT){
                arrayListScene.add(new SceneValue(mode, "portrait"));
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE){
                arrayListScene.add(new SceneValue(mode, "landscape"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_NIGHT){
                arrayListScene.add(new SceneValue(mode, "night"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT){
                arrayListScene.add(new SceneValue(mode, "night portrait"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_THEATRE){
                arrayListScene.add(new SceneValue(mode, "theatre"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_BEACH){
                arrayListScene.add(new SceneValue(mode, "beach"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_SNOW){
                arrayListScene.add(new SceneValue(mode, "snow"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_SUNSET){
                arrayListScene.add(new SceneValue(mode, "sunset"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO){
                arrayListScene.add(new SceneValue(mode, "steadyphoto"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS){
                arrayListScene.add(new SceneValue(mode, "fireworks"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_SPORTS){
                arrayListScene.add(new SceneValue(mode, "sports"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_PARTY){
                arrayListScene.add(new SceneValue(mode, "party"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT){
                arrayListScene.add(new SceneValue(mode, "candlelight"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_BARCODE){
                arrayListScene.add(new SceneValue(mode, "barcode"));
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_HDR){
                arrayListScene.add(new SceneValue(mode, "hdr"));
            }
        }
        // True when at least one reported mode got a label; a camera that reports only modes
        // outside this chain gives false.
        return arrayListScene.size() > 0;
    }

    public ArrayList<String> getArrayStringSupportSceneMode(){
        ArrayList<String> arrayList = new ArrayList<>();
        for(int i=0; i<arrayListScene.size();i++){
            // Labels come out in list order, so a spinner built from them lines up with
            // arrayListScene.
            arrayList.add(arrayListScene.get(i).sceneName);
        }
        return arrayList;
    }

    public int indexSpinnerToIndexScene(int index){
        // A position past the end makes ArrayList.get throw IndexOutOfBoundsException.
        return arrayListScene.get(index).sceneInt;
    }
    public int indexSceneToIndexSpinner(int index){
        // Linear search for the first entry with that mode; if none matches, the result is 0, the
        // same as a match at position 0. For example, with [disable, night], night gives 1 and hdr
        // gives 0.
        int indexfromspinner = 0;
        for (int i=0; i<arrayListScene.size();i++){
            if (arrayListScene.get(i).sceneInt==index){
                indexfromspinner = i;
                break;
            }
        }
        return indexfromspinner;
    }
}
