package cl.galvitec.parkingapp;

import android.widget.TextView;

import cl.galvitec.parkingapp.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestSupport {

    @Test
    public void passwordLoginOpensHomeWithOperatorName() {
        HomeActivity home = loginAsOperator();
        assertEquals("Juan Perez", ((TextView) home.findViewById(R.id.mainMenuHeaderUserNameTextView)).getText().toString());
    }
}
