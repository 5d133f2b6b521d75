/*
 * Declares the backend's HTTP endpoints as Retrofit calls covering login and logout, collection
 * reports, messages, vehicle entry, exit and search, pending balances and payments, prepaid
 * subscriptions and transaction sync. Every call except login carries a session token in a TOKEN
 * header, and each one sends the device IMEI header. Form-encoded methods send their @Field values
 * as a url-encoded body. @Body parameters are serialized to JSON by the Gson converter that
 * WebService registers, using snake_case field names.
 */
package cl.galvitec.parkingapp.api;

import cl.galvitec.parkingapp.models.GlobalDetail;
import cl.galvitec.parkingapp.models.Message;
import cl.galvitec.parkingapp.models.PendingBalance;
import cl.galvitec.parkingapp.models.RawResponse;
import cl.galvitec.parkingapp.models.Report;
import cl.galvitec.parkingapp.models.Search;
import cl.galvitec.parkingapp.models.SelectPayment;
import cl.galvitec.parkingapp.models.Subscription;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.models.VehicleSend;
import cl.galvitec.parkingapp.models.VehicleSync;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Implementations come from Retrofit.create, which turns each annotated method into a Call that is
 * run with execute or enqueue.
 */
public interface ApiClient {

    /**auth**/
    @FormUrlEncoded
    @POST("ingresar")
    Call<GlobalDetail> login(@Header("IMEI") String imei, @Field("username") String username,
                             @Field("password") String password, @Field("sim_number") String simNumber);

    /**
     * Takes the session token as the TOKEN header and a separate token argument as the form field.
     */
    @FormUrlEncoded
    @POST("ingresar/sso")
    Call<GlobalDetail> loginWithToken(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Field("token") String token);

    @DELETE("salir")
    Call<Report> logout(@Header("TOKEN") String accessToken, @Header("IMEI") String imei);


    /**report**/
    @GET("reportes/recaudacion")
    Call<RawResponse> getCollectionsReport(@Header("TOKEN") String accessToken, @Header("IMEI") String imei);

    /**message**/
    @POST("mensajes")
    Call<Message> sendMessage(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Body Message message);

    /** vehicles */
    @GET("v2/pagos/estado")
    Call<Vehicle> statePayment(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Query("license_plate") String licensePlate);

    /**
     * The plate is substituted into the URL path. The same path serves this GET, which reads the
     * pending balance, and the POST below, which pays an amount against it.
     */
    @GET("pendiente/{license_plate}")
    Call<PendingBalance> pendingBalance(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Path("license_plate") String licensePlate);

    @FormUrlEncoded
    @POST("pendiente/{license_plate}")
    Call<PendingBalance> payPendingBalance(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                           @Path("license_plate") String licensePlate, @Field("amount") int amount);

    @FormUrlEncoded
    @POST("pagos/habilitar")
    Call<SelectPayment> payToWebPay(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                    @Field("license_plate") String licensePlate, @Field("ticket_discount") String ticketDiscount);

    /**
     * Posts to the same endpoint as payToWebPay but sends only license_plate, with no
     * ticket_discount field.
     */
    @FormUrlEncoded
    @POST("pagos/habilitar")
    Call<SelectPayment> cancelPayToWebPay(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                    @Field("license_plate") String licensePlate);

    /**
     * Vehicle is serialized to JSON here, unlike in the form-encoded calls, so its field names
     * become snake_case keys.
     */
    @POST("v2/vehiculos/ingreso")
    Call<Vehicle> vehicleEntry(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Body Vehicle vehicle);

    @POST("vehiculos/ingreso_rapido")
    Call<Vehicle> vehicleFastEntry(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Body Vehicle vehicle);

    @POST("v2/vehiculos/salida")
    Call<Vehicle> vehicleExit(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Body Vehicle vehicle);

    @GET("v2/vehiculos")
    Call<ArrayList<Search>> vehicleSearch(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Query("query") String query);

    /**
     * Starts a QR exit with a coupon and a transaction id; vehicleQrExitFinish posts the same
     * transaction id to the finalizar subpath.
     */
    @FormUrlEncoded
    @POST("v2/vehiculos/salida_qr")
    Call<Vehicle> vehicleQrExitInit(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                    @Field("coupon") String coupon, @Field("transaction_id") int transactionID);

    @FormUrlEncoded
    @POST("v2/vehiculos/salida_qr/finalizar")
    Call<Vehicle> vehicleQrExitFinish(@Header("TOKEN") String accessToken, @Header("IMEI") String imei, @Field("transaction_id") int transactionID);

    /**
     * Uses PUT with the vehicle id in the path and the ticket as a form field, and returns the
     * updated Vehicle.
     */
    @FormUrlEncoded
    @PUT("vehiculos/ingreso_rapido/{vehicle_id}")
    Call<Vehicle> vehicleFastExit(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                  @Field("ticket") String ticket, @Path("vehicle_id") int vehicleID);

    /**
     * The image travels as a plain string form field alongside the plate, description and status.
     */
    @FormUrlEncoded
    @POST("reportar_escape")
    Call<Message> reportEscaped(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                @Field("license_plate") String licensePlate, @Field("image") String image,
                                @Field("description") String description, @Field("status") String status);


    /** subscriptions */
    @GET("prepago")
    Call<ArrayList<Subscription>> getSubscriptions(@Header("TOKEN") String accessToken, @Header("IMEI") String imei);

    @FormUrlEncoded
    @POST("suscripcion")
    Call<Subscription> paySubscription(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                      @Field("license_plate") String licensePlate, @Field("prepaid_plan_id") int prepaidPlanId);

    /** transaction sync */
    @GET("pending_transactions")
    Call<ArrayList<VehicleSync>> getTransactionsApi(@Header("TOKEN") String accessToken, @Header("IMEI") String imei);

    /**
     * Uploads a JSON array of VehicleSend records and receives VehicleSync records back, the same
     * element type that getTransactionsApi returns.
     */
    @POST("transactions")
    Call<ArrayList<VehicleSync>> updateVehicles(@Header("TOKEN") String accessToken, @Header("IMEI") String imei,
                                                @Body ArrayList<VehicleSend> vehicles);

}
