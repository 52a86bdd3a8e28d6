// Stand-in for the landscape video capture library (not served by a registry): the recording settings
// passed to VideoCaptureActivity as an intent extra.
package com.jmolsmobile.landscapevideocapture.configuration;

import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureResolution;

import java.io.Serializable;

public class CaptureConfiguration implements Serializable {

	private final CaptureResolution resolution;
	private final CaptureQuality quality;
	private final boolean showRecordingTime;

	private CaptureConfiguration(Builder builder) {
		resolution = builder.resolution;
		quality = builder.quality;
		showRecordingTime = builder.showRecordingTime;
	}

	public int getVideoWidth() {
		return resolution.width;
	}

	public int getVideoHeight() {
		return resolution.height;
	}

	public int getVideoBitRate() {
		return resolution.width * resolution.height * quality.bitsPerPixel;
	}

	public boolean getShowRecordingTime() {
		return showRecordingTime;
	}

	public static class Builder {

		private final CaptureResolution resolution;
		private final CaptureQuality quality;
		private boolean showRecordingTime;

		public Builder(CaptureResolution resolution, CaptureQuality quality) {
			this.resolution = resolution;
			this.quality = quality;
		}

		public Builder showRecordingTime() {
			showRecordingTime = true;
			return this;
		}

		public CaptureConfiguration build() {
			return new CaptureConfiguration(this);
		}
	}
}
