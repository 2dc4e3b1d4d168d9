/*
 * Keeps one shared pair of scale factors, computed from a source width and height and the actual
 * display size, and derives control scales and text sizes from them. Both ratios stay 0 until
 * setScalingRatio gets positive sizes, so every getter returns 0 before that call.
 */
package evtaza.brain.tuner.lite.util;

public class MultiResolutionManager {
	private static MultiResolutionManager mMultiResolutionManagerInstance;
	private static final String TAG = MultiResolutionManager.class.getSimpleName();

	private float fitScreenRatio = 0;
	private float fullScreenRatio = 0;

	/**
	 * Creates the instance lazily under the class lock, so concurrent first calls still get the
	 * same object.
	 */
	public static synchronized MultiResolutionManager getMultiResolutionManagerInstance() {
		if (mMultiResolutionManagerInstance == null) {
			mMultiResolutionManagerInstance = new MultiResolutionManager();
		}
		return mMultiResolutionManagerInstance;
	}

	private MultiResolutionManager() {
	}

	/**
	 * Throws on clone so the single instance cannot be copied.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public void setScalingRatio(int width, int height, int displayWidth, int displayHeight) {
		// Any zero or negative size resets both ratios to 0 rather than dividing by zero.
		if (width > 0 && height > 0 && displayWidth > 0 && displayHeight > 0) {
			float wRatio = (float) displayWidth / (float) width;
			float hRatio = (float) displayHeight / (float) height;
			// The smaller ratio fits the whole source inside the display and the larger fills it:
			// width 800, height 480 on a 1600x1200 display gives wRatio 2.0 and hRatio 2.5, so fit
			// is 2.0 and full is 2.5.
			if (wRatio <= hRatio) {
				fitScreenRatio = wRatio;
				fullScreenRatio = hRatio;
			} else {
				fitScreenRatio = hRatio;
				fullScreenRatio = wRatio;
			}
		} else {
			fitScreenRatio = 0;
			fullScreenRatio = 0;
		}
	}

	public float getFitScreenRatio() {
		return fitScreenRatio;
	}

	public float getFullScreenRatio() {
		return fullScreenRatio;
	}

	public float getFitScreenRatioForCommonControl() {
		return fitScreenRatio * 0.75f;
	}

	public float getFullScreenRatioForCommonControl() {
		return fullScreenRatio * 0.75f;
	}

	public float getTextSizeForContent() {
		// With fit ratio 2.0 this gives 68.
		return 34.0f * fitScreenRatio;
	}

	public float getTextSizeForScrollView() {
		// Equals 37.5 times the fit ratio.
		return 50.0f * fitScreenRatio * 0.75f;
	}

	public float getTextSizeForTitle() {
		return 50.0f * fitScreenRatio;
	}
}
