package com.main.spinner;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;

/**
 * Lists the scene modes one camera reports and maps spinner positions to scene mode values and
 * back.
 */
public class SceneMode {

    String  [] cameraList;
    private CameraCharacteristics characteristics;
    private CameraManager manager;
    protected int mCameraToUse = 0;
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

    /**
     * Entries are appended without clearing, so a second call duplicates every mode. The result is
     * true when at least one reported mode is in the list below.
     */
    public boolean createArraySceneModeAvailable(){

        boolean isFaceDetectionAvailable = false;
        if (characteristics == null) return false;
        int[] sceneModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        // Each sceneInt equals the value of its CaptureRequest constant (0 to 16, then 18). Modes
        // not listed, such as high-speed video (17), are skipped.
        for (int mode : sceneModes) {
            if(mode == CaptureRequest.CONTROL_SCENE_MODE_DISABLED){
                SceneValue sceneValue =  new SceneValue(0,"disable");
                arrayListScene.add(sceneValue);
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY){
                SceneValue sceneValue =  new SceneValue(1,"face priority");
                arrayListScene.add(sceneValue);
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_ACTION){
                SceneValue sceneValue =  new SceneValue(2,"action");
                arrayListScene.add(sceneValue);
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT){
                SceneValue sceneValue =  new SceneValue(3,"portrait");
                arrayListScene.add(sceneValue);
            }else if(mode == CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE){
                SceneValue sceneValue =  new SceneValue(4,"landscape");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_NIGHT){
                SceneValue sceneValue =  new SceneValue(5,"night");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT){
                SceneValue sceneValue =  new SceneValue(6,"night portrait");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_THEATRE){
                SceneValue sceneValue =  new SceneValue(7,"theatre");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_BEACH){
                SceneValue sceneValue =  new SceneValue(8,"beach");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_SNOW){
                SceneValue sceneValue =  new SceneValue(9,"snow");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_SUNSET){
                SceneValue sceneValue =  new SceneValue(10,"sunset");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO){
                SceneValue sceneValue =  new SceneValue(11,"steadyphoto");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS){
                SceneValue sceneValue =  new SceneValue(12,"fireworks");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_SPORTS){
                SceneValue sceneValue =  new SceneValue(13,"sports");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_PARTY){
                SceneValue sceneValue =  new SceneValue(14,"party");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT){
                SceneValue sceneValue =  new SceneValue(15,"candlelight");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_BARCODE){
                SceneValue sceneValue =  new SceneValue(16,"barcode");
                arrayListScene.add(sceneValue);
            } else if(mode == CaptureRequest.CONTROL_SCENE_MODE_HDR){
                SceneValue sceneValue =  new SceneValue(18,"hdr");
                arrayListScene.add(sceneValue);
            }
        }
        isFaceDetectionAvailable = (arrayListScene.size() > 0);

        return isFaceDetectionAvailable;
    }

    /**
     * Names keep the order of arrayListScene, so spinner position i refers to entry i.
     */
    public ArrayList<String> getArrayStringSupportSceneMode(){
        ArrayList<String> arrayList = new ArrayList<>();
        for(int i=0; i<arrayListScene.size();i++){
            arrayList.add(arrayListScene.get(i).sceneName);
        }
        return arrayList;
    }

    /**
     * index must be within 0..size-1, or get throws IndexOutOfBoundsException.
     */
    public int indexSpinnerToIndexScene(int index){
        int indexfromscene = 0;
        indexfromscene = arrayListScene.get(index).sceneInt;
        return indexfromscene;
    }
    /**
     * The first match wins. An unknown scene value returns 0, the same as the first entry.
     */
    public int indexSceneToIndexSpinner(int index){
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
