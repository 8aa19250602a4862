package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PieView extends View{

	private Double[] arrayValues;
	private String[] arrayNames;
	private int sX, sY;

	private Paint paint;
	private Double sumValues;

	Bitmap bitmap;
	Context mContext;




	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		final int canvasTextSize = getResources().getDimensionPixelSize(R.dimen.canvasTextSize);
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(canvasTextSize); // size

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new bitmap is allocated on every draw, and the drawing below goes to the canvas rather
		// than to it.
		bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		if (arrayValues !=null) {
			sX = getWidth();
			sY = getHeight();

			//xy coordinates for pie chart block
			RectF rectf = new RectF(); // rectf = (x1,y1,x2,y2)
			rectf.set(getStartX(), getStartY(), getStartX() + getDiameter(), getStartY() + getDiameter());

			Double angleCurrent = 0.0;
			Double angleSweep = 0.0;

			//colors repeat every 10 slices
			int[] colorVariants = {Color.RED, Color.CYAN, Color.LTGRAY, Color.GREEN, Color.GRAY,
					Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.DKGRAY, Color.GREEN};
			// Runs once per value; arrayNames must be at least as long as arrayValues.
			for (int i = 0, len = arrayValues.length; len > 0; len--, i++) {
				if (i > 9) paint.setColor(colorVariants[i % 10]);
				else paint.setColor(colorVariants[i]);


				//Angle of the slice in pie (if slice is 50% it should be angle 180)
				angleSweep = arrayValues[i] / sumValues * 360;

				// Zero or negative slices draw nothing, but their sweep is still added to
				// angleCurrent.
				if (angleSweep > 0) {
					canvas.drawArc(rectf, angleCurrent.floatValue(), angleSweep.floatValue(), true, paint);

					//Initial value as horizontal cross section of the block in degrees, from there calculations will be made for slice text positioning on canvas
					double crossSectionDegrees = angleCurrent.floatValue() + angleSweep.floatValue() / 2;

					//r for x and y is dependent on the angle of the cross section
					int r = getModRadius(getDiameter(), crossSectionDegrees);

					//Hypotenuse * cos/sin(degrees) = Offset in relation to radius of circle
					int offsetX = (int) (r * Math.cos(Math.toRadians(crossSectionDegrees)));
					int rAngleX = (int) (getDiameter() / 2 * Math.cos(Math.toRadians(crossSectionDegrees)));
					int linePosX = getStartX() + getDiameter() / 2 + offsetX;
					// The line runs from 90% of the half-size toward the label point, so it starts
					// just inside the slice edge.
					int lineStartX = getStartX() + getDiameter() / 2 + rAngleX * 9 / 10;

					int offsetY = (int) (r * Math.sin(Math.toRadians(crossSectionDegrees)));
					int rAngleY = (int) (getDiameter() / 2 * Math.sin(Math.toRadians(crossSectionDegrees)));
					int linePosY = getStartY() + getDiameter() / 2 + offsetY;
					int lineStartY = getStartY() + getDiameter() / 2 + rAngleY * 9 / 10;

					double percentage = arrayValues[i] / sumValues * 100;
					NumberFormat df = new DecimalFormat("#0.00"); //this will take 2 numbers after floating point
					String percentText = df.format(percentage); //same but as string, for canvas text

					if (crossSectionDegrees >= 0 && crossSectionDegrees < 90) paint.setTextAlign(Paint.Align.LEFT);
					// Labels from 90 to 270 degrees sit on the left half of the circle and are
					// right-aligned, so the text extends away from the pie.
					if (crossSectionDegrees >= 90 && crossSectionDegrees < 270) paint.setTextAlign(Paint.Align.RIGHT);
					else paint.setTextAlign(Paint.Align.LEFT);

					//Create a line out of circle
					paint.setColor(Color.LTGRAY);
					canvas.drawLine(linePosX, linePosY, lineStartX, lineStartY, paint);
					//Write text on canvas
					paint.setColor(Color.BLACK);
					canvas.drawText(arrayNames[i] + " " + percentText + "%", linePosX, linePosY, paint);
				}
				//change start position for next arc drawing
				angleCurrent = angleCurrent + angleSweep;


			}
			canvas.save();
		}
	}


	public void setData(Double[] input, Double sum, String[] names) {
		arrayValues = input;
		sumValues = sum;
		arrayNames = names;
	}

	//offset x in relation to the smaller axis
	public int getStartX() {
		int startX;
		// The pie box is 60% of the smaller side, rounded down to tenths; e.g. sX=500, sY=800
		// gives size 300 and startX 100, which centres it horizontally.
		if (sX < sY) startX = (sX - (sX / 10) * 6) / 2;
		else startX = (sX - (sY / 10) * 6) / 2;

		return startX;
	}

	//offset y in relation to the smaller axis
	public int getStartY() {

		int startY;
		if (sX < sY) startY = (sY - (sX / 10) * 6) / 2;
		else startY = (sY - (sY / 10) * 6) / 2;

		return startY;
	}

	/**
	 * This value is used as the box side, so the actual circle radius is half of it, as the /2
	 * terms in onDraw show.
	 */
	public int getDiameter() {

		int len;
		if (sX < sY) len = (sX / 10) * 6;
		else len = (sY / 10) * 6;

		return len;
	}

	/**
	 * Labels near the top and bottom (45 to 135 and 225 to 270 degrees) are pushed out a little
	 * further, to 12/20 of the size rather than 11/20, to clear the arc.
	 */
	public int getModRadius(int r, double angle) {

		if (angle >= 0 && angle < 45) return (r * 11) / 20;
		if (angle >= 45 && angle < 90) return (r * 12) / 20;
		if (angle >= 90 && angle < 135) return (r * 12) / 20;
		if (angle >= 135 && angle < 180) return (r * 11) / 20;
		if (angle >= 180 && angle < 225) return (r * 11) / 20;
		if (angle >= 225 && angle < 270) return (r * 12) / 20;
		if (angle >= 270 && angle < 315) return (r * 11) / 20;
		else return (r * 11) / 20;
	}
}
