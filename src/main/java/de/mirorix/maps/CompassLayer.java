/*
 * Shows a compass overlay driven by the orientation sensor: the constructor inflates the layout
 * and finds its compass view and two labels, activate registers this object for orientation
 * updates and deactivate removes it again. Each update takes the first sensor value, adjusts it
 * through OrientationUtils, and writes the degree text, the direction name and the reversed
 * rotation into the views.
 */
package de.mirorix.maps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.utils.LanguageUtils;
import de.mirorix.utils.OrientationUtils;

public class CompassLayer implements SensorEventListener {

	private Context mContext;
	private SensorManager mSensorManager;
	private CompassView mCompassView;
	private View mRootView;
	private TextView mTextViewDirection;
	private TextView mTextViewDegrees;

	public CompassLayer(final Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mRootView = View.inflate(context, R.layout.compass_layer, null);
		mCompassView = (CompassView) mRootView
				.findViewById(R.id.compassLayerCompassView);
		mTextViewDirection = (TextView) mRootView
				.findViewById(R.id.compassLayerDirection);
		mTextViewDegrees = (TextView) mRootView
				.findViewById(R.id.compassLayerDegrees);
	}

	public CompassLayer activate() {
		// Updates arrive at game rate until deactivate is called; the instance returns itself so
		// activation can be chained after construction.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		return this;
	}

	public CompassLayer deactivate() {
		mSensorManager.unregisterListener(this);
		return this;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final int rotatedDegree = OrientationUtils.getRotatedDegree(mContext,
				event.values[0]);
		final String direction = LanguageUtils
				.getGeographicDirection(rotatedDegree);
		mTextViewDegrees.setText(Integer.toString(rotatedDegree)
				.concat("\u00b0"));
		mTextViewDirection.setText(direction);
		// The dial is rotated by the negated heading, and invalidate is needed because
		// setCompassRotation only stores the angle.
		mCompassView.setCompassRotation(-rotatedDegree);
		mCompassView.invalidate();
	}

	public View getView() {
		return mRootView;
	}
}
