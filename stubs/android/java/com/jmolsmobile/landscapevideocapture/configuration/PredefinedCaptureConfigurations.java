// Stand-in for the landscape video capture library (not served by a registry): the video sizes and
// qualities the app chooses from.
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {

	public enum CaptureResolution {
		RES_1080P(1920, 1080), RES_720P(1280, 720), RES_480P(720, 480);

		public final int width;
		public final int height;

		CaptureResolution(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/** Video bit rate = width * height * bitsPerPixel (per second), e.g. 480P HIGH is about 1.4 Mbit/s. */
	public enum CaptureQuality {
		HIGH(4), MEDIUM(2), LOW(1);

		public final int bitsPerPixel;

		CaptureQuality(int bitsPerPixel) {
			this.bitsPerPixel = bitsPerPixel;
		}
	}
}
