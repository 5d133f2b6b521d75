/*
 * Uploads locally stored vehicle entries in transaction state 2 that are not yet flagged as
 * updated. It then saves the server's reply as ExitVehicle records and flags the entries it sent.
 * doInBackground copies each entry into a VehicleSend and sends the whole list in one
 * updateVehicles request, with the stored access token and device id. The request is queued with
 * Retrofit's enqueue, so the method returns before any reply arrives. The callback closes over
 * entryVehicles, which is what ties the reply to the rows to flag. On failure or a non-successful
 * reply, no row is flagged, so the same rows are selected again on the next run.
 */
package cl.galvitec.parkingapp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.ExitVehicle;
import cl.galvitec.parkingapp.models.VehicleSend;
import cl.galvitec.parkingapp.models.VehicleSync;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateVehicleTask extends AsyncTask<Context, Void, Void> {

    public UpdateVehicleTask() {

    }

    @Override
    protected Void doInBackground(Context... params) {
        Log.e("UpdateVehicleTask", "Inicial");

        final List<EntryVehicle> entryVehicles;


        final ArrayList<VehicleSend> arrayList = new ArrayList<>();

        // Selects rows in state 2 whose update_vehicle column is 0, meaning not yet flagged by
        // setUpdateVehicle(true) below. If nothing matches, a request with an empty list is still
        // sent.
        entryVehicles = EntryVehicle.find(EntryVehicle.class, "transaction_state_id = 2 and update_vehicle = 0");

        for (EntryVehicle vehicle : entryVehicles) {

            VehicleSend vehicleSend = new VehicleSend();

            // A transaction id of 0 means the entry was made offline and has no server id yet.
            if (vehicle.getTransactionId() != 0)
                vehicleSend.setId(vehicle.getTransactionId());
            vehicleSend.setLicensePlate(vehicle.getLicensePlate());
            vehicleSend.setSpaces(vehicle.getSpaces());
            vehicleSend.setEntryDate(vehicle.getEntryDate());
            vehicleSend.setExitDate(vehicle.getExitDate());
            vehicleSend.setDeviceImeiIn(vehicle.getDeviceImeiIn());
            vehicleSend.setDeviceImeiOut(vehicle.getDeviceImeiOut());
            vehicleSend.setAmount(vehicle.getAmount());
            vehicleSend.setDiscount(vehicle.isDiscount());
            vehicleSend.setUserInId(vehicle.getUserInId());
            vehicleSend.setUserOutId(vehicle.getUserOutId());
            vehicleSend.setBranchId(vehicle.getBranchId());
            vehicleSend.setTransactionStateId(vehicle.getTransactionStateId());
            vehicleSend.setVehicleTypeId(vehicle.getVehicleTypeId());
            vehicleSend.setTotalMinutes(vehicle.getTotalMinutes());
            vehicleSend.setTerminalInId(vehicle.getTerminalInId());
            vehicleSend.setTerminalOutId(vehicle.getTerminalOutId());
            vehicleSend.setCompanyId(vehicle.getCompanyId());
            vehicleSend.setChargeType(vehicle.getChargeType());
            vehicleSend.setCoupon(vehicle.getCoupon());
            vehicleSend.setSubtotal(vehicle.getSubtotal());
            vehicleSend.setMaximumMinutes(vehicle.getMaximumMinutes());
            // The advanced rate is always sent as false, whatever the stored entry holds.
            vehicleSend.setAdvancedRate(false);
            vehicleSend.setDiscountType(vehicle.getDiscountType());

            arrayList.add(vehicleSend);

        }

        Call<ArrayList<VehicleSync>> updateVehicleRequest = new WebService().createEndPoint()
                .updateVehicles(UserPreferenceUtility.getSingleAccessToken(params[0]), TelephoneUtility.getDeviceId
                        (params[0]), arrayList);

        // enqueue runs the call asynchronously and delivers the callbacks later. doInBackground
        // returns null at once, and onPostExecute may run before onResponse or onFailure.
        updateVehicleRequest.enqueue(new Callback<ArrayList<VehicleSync>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleSync>> call, Response<ArrayList<VehicleSync>> response) {
                // A non-successful status changes nothing locally, so the entries stay unflagged
                // and are sent again next time.
                if (response.isSuccessful()) {
                    ArrayList<VehicleSync> syncVehicles = response.body();

                    // A single ExitVehicle instance is reused for every item in the reply. Each
                    // pass overwrites all its fields, including the id taken from the server item,
                    // before save is called.
                    ExitVehicle vehicleUpdate = new ExitVehicle();

                    for (VehicleSync vehicle : syncVehicles) {
                        // The server id is cast to long for the local record's id.
                        vehicleUpdate.setId((long) vehicle.getId());
                        vehicleUpdate.setLicensePlate(vehicle.getLicensePlate());
                        vehicleUpdate.setSpaces(vehicle.getSpaces());
                        vehicleUpdate.setEntryDate(vehicle.getEntryDate());
                        vehicleUpdate.setExitDate(vehicle.getExitDate());
                        vehicleUpdate.setDeviceImeiIn(vehicle.getDeviceImeiIn());
                        vehicleUpdate.setDeviceImeiOut(vehicle.getDeviceImeiOut());
                        vehicleUpdate.setAmount(vehicle.getAmount());
                        vehicleUpdate.setDiscount(vehicle.isDiscount());
                        vehicleUpdate.setUserInId(vehicle.getUserInId());
                        vehicleUpdate.setUserOutId(vehicle.getUserOutId());
                        vehicleUpdate.setBranchId(vehicle.getBranchId());
                        vehicleUpdate.setTransactionStateId(vehicle.getTransactionStateId());
                        vehicleUpdate.setVehicleTypeId(vehicle.getVehicleTypeId());
                        vehicleUpdate.setTotalMinutes(vehicle.getTotalMinutes());
                        vehicleUpdate.setTerminalInId(vehicle.getTerminalInId());
                        vehicleUpdate.setTerminalOutId(vehicle.getTerminalOutId());
                        vehicleUpdate.setCompanyId(vehicle.getCompanyId());
                        vehicleUpdate.setChargeType(vehicle.getChargeType());
                        vehicleUpdate.setCoupon(vehicle.getCoupon());
                        vehicleUpdate.setSubtotal(vehicle.getSubtotal());
                        vehicleUpdate.setMaximumMinutes(vehicle.getMaximumMinutes());
                        vehicleUpdate.setAdvancedRate(false);
                        vehicleUpdate.setDiscountType(vehicle.getDiscountType());
                        vehicleUpdate.save();
                    }

                    // Every entry that was sent is flagged, including any that the reply body did
                    // not list.
                    for (EntryVehicle vehicles : entryVehicles) {

                        vehicles.setUpdateVehicle(true);
                        vehicles.save();

                    }

                }

            }

            @Override
            public void onFailure(Call<ArrayList<VehicleSync>> call, Throwable t) {
                // Calling onCancelled directly only logs. It does not mark the task as cancelled,
                // and no local data changes.
                onCancelled();
            }
        });

        return null;
    }

    /**
     * The lifecycle overrides from here down only log. None of them receive the network result.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("TAG", "onCancelled");
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        Log.e("TAG", "onCancelled");
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        Log.e("TAG", "onProgressUpdate");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.e("TAG", "onPostExecute");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("TAG", "onPreExecute");
    }
}
