// Stand-in support (not an SDK): puts every device stand-in back to "nothing plugged in, nothing
// printed", for runs that share one JVM.
package standin;

import btmanager.Pos;

import com.epson.epos2.discovery.Discovery;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public final class StandIns {

    private StandIns() {
    }

    public static void reset() {
        Pos.standInDisconnect();
        UsbThermalPrinter.plugged = false;
        Discovery.pluggedTarget = null;
        ZBarScannerView.heldCode = null;
        FirebaseVisionTextRecognizer.shownText = null;
        FirebaseVisionTextRecognizer.failWith = null;
        PaperRecord.clear();
    }
}
