/*
 * Stores server entries and runs the network checks for them. checkHttp and isPortOpen read the
 * timeout from the shared settings. Each returns a raw map that holds the elapsed milliseconds and
 * either a result or an error string, and neither throws on an I/O failure. save turns a JSON
 * string from the JS side into a ServerDetails row. It updates the stored row when the id matches
 * one, and inserts a new row otherwise. serverIdBeingEdited holds the id taken from the last save
 * that carried one, and it is reset after a successful update.
 */
package com.zalvotra.custom.manager;

import com.google.gson.Gson;
import com.zalvotra.custom.config.AppDatabase;
import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.dao.ServerDetailsDao;
import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.locator.ServiceLocator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ServerDetailsManager {

    private AppDatabase db;
    /**
     * -1 means no edit is in progress. It is set from the incoming id and cleared only on the
     * update path of save, so an id with no stored row stays here.
     */
    private int serverIdBeingEdited=-1;

    public ServerDetailsManager(){
        db = DB.getInstance().getAppDatabase();
    }


    /**
     * Returns a map with elapsedTime and httpResponseCode on success, or elapsedTime and error on
     * an IOException. Any response code counts as success here, including 404 or 500.
     */
    public Map checkHttp(String httpUrl,String httpMethod)
    {
        Map serverStatusResultMap = new HashMap();
        // The timeout setting is in seconds and is converted to milliseconds, so 10 becomes 10000
        // ms. It bounds both the connect and the wait for the response.
        int timeout = ServiceLocator.getInstance().getSettingsManager().getSettings().getTimeout()*1000;
        HttpURLConnection connection = null;
        long start = System.currentTimeMillis();

        try {
            URL url = new URL(httpUrl);
            // The start time is taken again after the URL is parsed, so the elapsed time covers
            // only opening, connecting and waiting for the response code.
            start = System.currentTimeMillis();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(httpMethod);
            connection.connect();

            // This waits until the response status line is read, bounded by the read timeout.
            int responseCode = connection.getResponseCode();

            serverStatusResultMap.put("elapsedTime",System.currentTimeMillis() - start);
            serverStatusResultMap.put("httpResponseCode",responseCode);

            return serverStatusResultMap;


        } catch (IOException e) {

            long elapsedTime = System.currentTimeMillis() - start;

            e.printStackTrace();

            serverStatusResultMap.put("elapsedTime",elapsedTime);
            serverStatusResultMap.put("error",e.toString());


            return serverStatusResultMap;
        }finally {

            // Disconnecting in finally frees the connection on both the success path and the error
            // path.
            if(connection!=null){
                connection.disconnect();
            }
        }
    }



    /**
     * Measures how long a TCP connect to ip:port takes, bounded by the timeout setting. With a
     * setting of 5 it waits up to 5000 ms.
     */
    public Map isPortOpen(final String ip, final int port) {

        int timeout = ServiceLocator.getInstance().getSettingsManager().getSettings().getTimeout()*1000;
        long start= 0;
        try {
            Socket socket = new Socket();
            start = System.currentTimeMillis();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress, timeout);

            long elapsedTime = System.currentTimeMillis() - start;
            socket.close();

            Map serverStatusResultMap = new HashMap();
            serverStatusResultMap.put("elapsedTime",elapsedTime);
            // The error key is set to null, not left out, so callers always find both keys on
            // success.
            serverStatusResultMap.put("error",null);

            return serverStatusResultMap;

        } catch (Exception e) {
            long elapsedTime = System.currentTimeMillis() - start;

            e.printStackTrace();

            Map serverStatusResultMap = new HashMap();
            serverStatusResultMap.put("elapsedTime",elapsedTime);
            serverStatusResultMap.put("error",e.toString());

            return serverStatusResultMap;
        }
    }



    /**
     * The input is a JSON object string. An id that matches a stored row makes this an edit of
     * that row; any other id, or none, creates a new row.
     */
    public void save(String serverDetails){

        ServerDetailsDao serverDetailsDao = db.serverDetailsDao();
        ServerDetails serverDetailsToSave = new ServerDetails();
        boolean hasServerDetailsIdBeenPassedToUpdate = false;
        System.out.println("Manager===>"+serverDetails);

        // Gson maps JSON into a raw Map, so every JSON number arrives as a Double. That is why the
        // integer fields below go through Double.
        Map jsonObjectServerDetails = new Gson().fromJson(serverDetails, Map.class);
        System.out.println(jsonObjectServerDetails);

        if(jsonObjectServerDetails.get("id")!=null){
            // The id may come as a JSON string or a JSON number, which Gson reads as a Double.
            serverIdBeingEdited = Double.valueOf(jsonObjectServerDetails.get("id").toString()).intValue();
            ServerDetails storedServerDetails = serverDetailsDao.getById(serverIdBeingEdited);
            // If no row has that id, serverDetailsToSave stays a fresh object, so the data is
            // inserted as new.
            if(storedServerDetails!=null) {
                serverDetailsToSave = storedServerDetails;
                hasServerDetailsIdBeenPassedToUpdate=true;
            }
        }

        // The codes arrive as Doubles and are stored as a single JSON array string. For example,
        // codes 200 and 301 become one text value holding both.
        ArrayList<Double> acceptedHttpCodes = (ArrayList)jsonObjectServerDetails.get("acceptedHttpCodes");
        if(acceptedHttpCodes!=null) {
            JSONArray acceptedHttpCodesJson = new JSONArray();
            acceptedHttpCodes.forEach(item -> {
                acceptedHttpCodesJson.put(item);
            });
            serverDetailsToSave.setAcceptedHttpCodes(acceptedHttpCodesJson.toString());
            System.out.println(acceptedHttpCodes);
        }

        // These five fields are set every time, so on an edit a key missing from the input sets
        // the stored value to null. The input key connectionStatus fills lastConnectionStatus.
        serverDetailsToSave.setServerDisplayName((String)jsonObjectServerDetails.get("serverDisplayName"));
        serverDetailsToSave.setCreationDate((String) jsonObjectServerDetails.get("creationDate"));
        serverDetailsToSave.setIpOrUrl((String) jsonObjectServerDetails.get("ipOrUrl"));
        serverDetailsToSave.setType((String) jsonObjectServerDetails.get("type"));
        serverDetailsToSave.setLastConnectionStatus((String) jsonObjectServerDetails.get("connectionStatus"));

        // serverPort must be a JSON string, for example "8080" becomes 8080. A JSON number here
        // would fail the String cast with a ClassCastException.
        if(jsonObjectServerDetails.get("serverPort")!=null) {
           serverDetailsToSave.setServerPort(Integer.valueOf((String) jsonObjectServerDetails.get("serverPort")));
        }

        if(jsonObjectServerDetails.get("httpMethod")!=null) {
            serverDetailsToSave.setHttpMethod((String) jsonObjectServerDetails.get("httpMethod"));
        }
        if(jsonObjectServerDetails.get("httpProtocol")!=null) {
            serverDetailsToSave.setHttpProtocol((String) jsonObjectServerDetails.get("httpProtocol"));
        }
        if(jsonObjectServerDetails.get("pingTTL")!=null) {
            // pingTTL and pingPacketSize must be JSON numbers. For example, 64 arrives as 64.0 and
            // intValue gives 64.
            serverDetailsToSave.setPingTTL(((Double) jsonObjectServerDetails.get("pingTTL")).intValue());
        }
        if(jsonObjectServerDetails.get("pingPacketSize")!=null) {
            serverDetailsToSave.setPingPacketSize(((Double) jsonObjectServerDetails.get("pingPacketSize")).intValue());
        }

        System.out.println(serverDetailsToSave);

        // Only the update path clears serverIdBeingEdited, which ends the edit.
        if(hasServerDetailsIdBeenPassedToUpdate) {
            serverDetailsDao.update(serverDetailsToSave);
            serverIdBeingEdited=-1;
        }else {
            serverDetailsDao.insert(serverDetailsToSave);
        }
    }

    public List<ServerDetails> getAll(){

        ServerDetailsDao serverDetailsDao = db.serverDetailsDao();

       return  serverDetailsDao.getAll();
    }

    public int getCount(){

        ServerDetailsDao serverDetailsDao = db.serverDetailsDao();

        return  serverDetailsDao.getCount();
    }

    /**
     * Returns -1 unless an id was passed to save and no update has cleared it since.
     */
    public int getServerIdBeingEdited(){

        return  serverIdBeingEdited;
    }

    /**
     * The row is deleted by id through a fresh DAO lookup, not the cached db field.
     */
    public void deleteServer(long serverDetailsId){
        DB.getInstance().getAppDatabase().serverDetailsDao().deleteServer(serverDetailsId);
    }




}
