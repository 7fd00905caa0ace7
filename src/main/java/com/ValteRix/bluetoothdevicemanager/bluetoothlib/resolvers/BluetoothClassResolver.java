/*
 * Turns the integer codes of android.bluetooth.BluetoothClass into display names.
 * resolveDeviceClass matches the full device class, major and minor bits together, against the
 * named Device constants. Any code it does not list is masked down to its major part and handed to
 * resolveMajorDeviceClass, so every input yields some string, at worst "Unknown". Both methods are
 * static and keep no state.
 */
package com.ValteRix.bluetoothdevicemanager.bluetoothlib.resolvers;

import android.bluetooth.BluetoothClass.Device;

/** Readable names for the values of BluetoothClass.getDeviceClass and getMajorDeviceClass. */
public class BluetoothClassResolver {

    /**
     * Expects a value of the shape getDeviceClass returns. Each case label is a complete code, so
     * a match needs both major and minor bits to be equal.
     */
    public static String resolveDeviceClass(int deviceClass) {
        switch (deviceClass) {
            case Device.AUDIO_VIDEO_CAMCORDER: return "Camcorder";
            case Device.AUDIO_VIDEO_CAR_AUDIO: return "Car Audio";
            case Device.AUDIO_VIDEO_HANDSFREE: return "Handsfree";
            case Device.AUDIO_VIDEO_HEADPHONES: return "Headphones";
            case Device.AUDIO_VIDEO_HIFI_AUDIO: return "HiFi Audio";
            case Device.AUDIO_VIDEO_LOUDSPEAKER: return "Loudspeaker";
            case Device.AUDIO_VIDEO_MICROPHONE: return "Microphone";
            case Device.AUDIO_VIDEO_PORTABLE_AUDIO: return "Portable Audio";
            case Device.AUDIO_VIDEO_SET_TOP_BOX: return "Set-top Box";
            // The uncategorized audio/video code returns the same text as the major class would,
            // so callers cannot tell it apart from a fall-through to the major name.
            case Device.AUDIO_VIDEO_UNCATEGORIZED: return "Audio/Video";
            case Device.AUDIO_VIDEO_VCR: return "VCR";
            case Device.AUDIO_VIDEO_VIDEO_CAMERA: return "Video Camera";
            case Device.AUDIO_VIDEO_VIDEO_CONFERENCING: return "Video Conferencing";
            case Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER: return "Display and Loudspeaker";
            case Device.AUDIO_VIDEO_VIDEO_GAMING_TOY: return "Gaming Toy";
            case Device.AUDIO_VIDEO_VIDEO_MONITOR: return "Video Monitor";
            case Device.AUDIO_VIDEO_WEARABLE_HEADSET: return "Headset";
            case Device.COMPUTER_DESKTOP: return "Desktop";
            case Device.COMPUTER_HANDHELD_PC_PDA: return "Handheld PC/PDA";
            case Device.COMPUTER_LAPTOP: return "Laptop";
            case Device.COMPUTER_PALM_SIZE_PC_PDA: return "Palm-size PC/PDA";
            case Device.COMPUTER_SERVER: return "Server";
            case Device.COMPUTER_UNCATEGORIZED: return "Computer";
            case Device.COMPUTER_WEARABLE: return "Wearable Computer";
            case Device.HEALTH_BLOOD_PRESSURE: return "Blood Pressure Monitor";
            case Device.HEALTH_DATA_DISPLAY: return "Health Data Display";
            case Device.HEALTH_GLUCOSE: return "Glucose Meter";
            case Device.HEALTH_PULSE_OXIMETER: return "Pulse Oximeter";
            case Device.HEALTH_PULSE_RATE: return "Pulse Rate Monitor";
            case Device.HEALTH_THERMOMETER: return "Thermometer";
            case Device.HEALTH_UNCATEGORIZED: return "Health";
            case Device.HEALTH_WEIGHING: return "Scale";
            case Device.PHONE_CELLULAR: return "Cellular Phone";
            case Device.PHONE_CORDLESS: return "Cordless Phone";
            case Device.PHONE_ISDN: return "ISDN";
            case Device.PHONE_MODEM_OR_GATEWAY: return "Modem or Gateway";
            case Device.PHONE_SMART: return "Smartphone";
            case Device.PHONE_UNCATEGORIZED: return "Phone";
            case Device.TOY_CONTROLLER: return "Controller";
            case Device.TOY_DOLL_ACTION_FIGURE: return "Doll/Action Figure";
            case Device.TOY_GAME: return "Game";
            case Device.TOY_ROBOT: return "Robot";
            case Device.TOY_UNCATEGORIZED: return "Toy";
            case Device.TOY_VEHICLE: return "Vehicle";
            case Device.WEARABLE_GLASSES: return "Glasses";
            case Device.WEARABLE_HELMET: return "Helmet";
            case Device.WEARABLE_JACKET: return "Jacket";
            case Device.WEARABLE_PAGER: return "Pager";
            case Device.WEARABLE_UNCATEGORIZED: return "Wearable";
            case Device.WEARABLE_WRIST_WATCH: return "Wrist Watch";
            // A minor class not named above (e.g. a keyboard) is shown by its major class.
            default: return resolveMajorDeviceClass(deviceClass & 0x1F00);
        }
    }

    /**
     * Accepts only the major part of a class, as getMajorDeviceClass returns it or as
     * resolveDeviceClass produces it with the 0x1F00 mask. The mask keeps bits 8 to 12: for
     * example 0x0540 & 0x1F00 gives 0x0500, the PERIPHERAL value, and the result is "Peripheral".
     * A masked value with no case here, such as 0x0B00, reaches the default.
     */
    public static String resolveMajorDeviceClass(int majorDeviceClass) {
        switch (majorDeviceClass) {
            case Device.Major.AUDIO_VIDEO: return "Audio/Video";
            case Device.Major.COMPUTER: return "Computer";
            case Device.Major.HEALTH: return "Health";
            case Device.Major.IMAGING: return "Imaging";
            case Device.Major.MISC: return "Miscellaneous";
            case Device.Major.NETWORKING: return "Networking";
            case Device.Major.PERIPHERAL: return "Peripheral";
            case Device.Major.PHONE: return "Phone";
            case Device.Major.TOY: return "Toy";
            case Device.Major.WEARABLE: return "Wearable";
            case Device.Major.UNCATEGORIZED: return "Uncategorized";
            // Any other input ends here, including a full device class passed in without masking:
            // a desktop code such as 0x0104 does not equal COMPUTER's 0x0100 and gives "Unknown".
            default: return "Unknown";
        }
    }
}
