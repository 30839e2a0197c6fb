/*
 * Holds the option lists for a push-settings screen and binds each list to a Spinner. Every init
 * method wraps one static array in an ArrayAdapter using a single shared item layout, sets it on
 * the given Spinner and registers the caller's selection listener. The listener receives a
 * position, so callers map it back through the same static array, or through effectTypes by name
 * for effects. A Spinner starts at position 0, which makes each array's first entry the initial
 * choice: a bitrate of 1000, hardware encoding, the rear camera, the baseline profile, 25 fps and
 * 720X1280.
 */
package com.renvonor.common.pushlive;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galmeto.priralix.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpinnerContext {
	/**
	 * Position 0 holds 1000 although the remaining entries ascend, so index and value must be read
	 * from this array, not inferred.
	 */
	public static Integer[] bitrate = { 1000, 100, 150, 200, 250, 300, 400, 600, 800, 1200, 1500, 2500, 3000, 4000,
			5000, 10000 };

	public static String ENCODE_SOFT_TYPE = "软编码";
	public static String ENCODE_HARD_TYPE = "硬编码";
	public static String[] encodeType = { ENCODE_HARD_TYPE, ENCODE_SOFT_TYPE };

	public static String FRONT_CAMERA = "Front";
	public static String BACK_CAMERA = "Rear";
	/**
	 * The rear camera comes first, so it is the initial selection.
	 */
	public static String[] cameraType = { BACK_CAMERA, FRONT_CAMERA };

	public static String ENCODE_BASELINE = "baseline";
	public static String ENCODE_HIGH = "High";
	public static String ENCODE_MAIN = "main";
	public static String[] profileType = { ENCODE_BASELINE, ENCODE_HIGH, ENCODE_MAIN };

	public static String CAMERA_MODE_NORMAL = "普通";
	public static String CAMERA_MODE_FAST = "流畅";
	public static String[] cameraModeType = { CAMERA_MODE_NORMAL, CAMERA_MODE_FAST };

	/**
	 * 25 sits first, ahead of the ascending rest, and so is the initial selection.
	 */
	public static Integer[] fpsType = { 25, 5, 10, 15, 20, 30 };

	/**
	 * Maps each effect name to its numeric id; as a HashMap its iteration order is not the
	 * insertion order.
	 */
	public static Map<String, Integer> effectTypes = new HashMap<String, Integer>();

	static {
		effectTypes.put("normal", 0);
		effectTypes.put("beauty", 1);
		effectTypes.put("oldMovie", 2);
		effectTypes.put("juicy", 3);
		effectTypes.put("blue", 4);
		effectTypes.put("crossProcess", 5);
		effectTypes.put("fresh", 6);
		effectTypes.put("lomo", 7);
		effectTypes.put("retro", 8);
		effectTypes.put("vivid", 9);
		effectTypes.put("violet", 10);
		effectTypes.put("warm", 11);
	}

	public static String VIDEO_RATE_TYPE_1 = "360X640";
	public static String VIDEO_RATE_TYPE_2 = "540X960";
	public static String VIDEO_RATE_TYPE_3 = "720X1280";
	/**
	 * 720X1280 is listed first, so it is the initial selection.
	 */
	public static String[] videoRateType = { VIDEO_RATE_TYPE_3, VIDEO_RATE_TYPE_1, VIDEO_RATE_TYPE_2 };

	/**
	 * Each init call replaces the matching adapter field; nothing else in this class reads these
	 * fields.
	 */
	private ArrayAdapter<Integer> bitrateAdapter;
	private ArrayAdapter<String> encodeAdapter;
	private ArrayAdapter<String> cameraAdapter;
	private ArrayAdapter<String> videoAdapter;
	private ArrayAdapter<String> profileAdapter;
	private ArrayAdapter<String> cameraModeAdapter;
	private ArrayAdapter<Integer> videoFPSAdapter;
	private ArrayAdapter<Object> effectAdapter;

	/**
	 * One item layout is shared by every spinner.
	 */
	int resource = R.layout.my_simple_spinner_item;

	/**
	 * Wraps the static bitrate array in an adapter and registers the caller's selection listener;
	 * the other init methods follow the same pattern with their own arrays.
	 */
	public void initBitrateSpinner(Spinner bitrateSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {
		bitrateAdapter = new ArrayAdapter<Integer>(activity, resource, Arrays.asList(bitrate));
		bitrateSpinner.setAdapter(bitrateAdapter);
		bitrateSpinner.setOnItemSelectedListener(listener);
	}

	public void initEncodeType(Spinner encodeTypeSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {
		encodeAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(encodeType));
		encodeTypeSpinner.setAdapter(encodeAdapter);
		encodeTypeSpinner.setOnItemSelectedListener(listener);
	}

	public void initCameraType(Spinner cameraSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {
		cameraAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(cameraType));
		cameraSpinner.setAdapter(cameraAdapter);
		cameraSpinner.setOnItemSelectedListener(listener);
	}

	public void initProfileType(Spinner profileSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {
		profileAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(profileType));
		profileSpinner.setAdapter(profileAdapter);
		profileSpinner.setOnItemSelectedListener(listener);
	}

	public void initCameraModeType(Spinner CameraModeSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {

		cameraModeAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(cameraModeType));
		CameraModeSpinner.setAdapter(cameraModeAdapter);
		CameraModeSpinner.setOnItemSelectedListener(listener);
	}

	public void initVideoFps(Spinner videoFPSSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {

		videoFPSAdapter = new ArrayAdapter<Integer>(activity, resource, Arrays.asList(fpsType));
		videoFPSSpinner.setAdapter(videoFPSAdapter);
		videoFPSSpinner.setOnItemSelectedListener(listener);

	}

	public void initEffectType(Spinner effectSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {
		// Items come from the HashMap's key set, so display order follows hashing; a selected
		// position does not equal an effect id, which must come from effectTypes.get(name).
		effectAdapter = new ArrayAdapter<Object>(activity, resource, Arrays.asList(effectTypes.keySet().toArray()));
		effectSpinner.setAdapter(effectAdapter);
		effectSpinner.setOnItemSelectedListener(listener);
	}

	public void initPushRate(Spinner videoSpinner, Activity activity, AdapterView.OnItemSelectedListener listener) {

		videoAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(videoRateType));
		videoSpinner.setAdapter(videoAdapter);
		videoSpinner.setOnItemSelectedListener(listener);

	}

	/**
	 * Plain name/id pair with package-visible fields and no accessors.
	 */
	public static class EffectType {
		Integer id;
		String name;

		public EffectType(String name, Integer id) {
			this.id = id;
			this.name = name;
		}
	}

}
