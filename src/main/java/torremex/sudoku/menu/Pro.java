package torremex.sudoku.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import torremex.sudoku.R;

/**
 * Full-screen picture of the paid edition; a touch on its ProView opens the store page.
 */
public class Pro extends Activity {

    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ProView reads the bitmap while drawing, so it is decoded before the view is set.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pro);
        setContentView(new ProView(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap.recycle();
    }

    public void pro() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=torremex.sudoku.pro"));
        startActivity(intent);
        finish();
    }
}
