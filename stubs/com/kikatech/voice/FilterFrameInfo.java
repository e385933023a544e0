// Stand-in for the voice SDK's config model com.kikatech.voice.FilterFrameInfo, not served here. The
// app only names it as the data type of the voice config reply (VoiceConfigApi); no field is read.
package com.kikatech.voice;

public class FilterFrameInfo {
}
