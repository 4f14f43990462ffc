package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBLECharacteristicValueData;
import com.galvonex.blueprinter.sdk.BlueprintPrinter;
import com.galvonex.blueprinter.sdk.UnsafeSyntaxException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Serves bluetooth.BLEPrint: the page's value is the receipt's markup text, which the receipt printer
 * ({@link BlueprintPrinter}) turns into the print bytes written to the printer's characteristic.
 */
public class BlePrintOperation extends BleOperation<WriteBLECharacteristicValueData> {

    @Override
    protected void call(BluetoothLEModel model, WriteBLECharacteristicValueData data, ResultCallback2 callback) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new BlueprintPrinter(part -> {
                bytes.write(part, 0, part.length);
                return true;
            }).printText(new String(data.value, StandardCharsets.UTF_8));
        } catch (UnsafeSyntaxException e) {
            e.printStackTrace();
        }
        data.value = bytes.toByteArray();
        model.writeCharacteristicValue(mActivity, data, callback);
    }
}
