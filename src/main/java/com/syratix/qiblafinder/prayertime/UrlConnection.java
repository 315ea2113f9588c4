package com.syratix.qiblafinder.prayertime;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UrlConnection {

    /**
     * Builds the body by joining colName[i] and info[i] for each index, with no separator or URL
     * encoding, and sends it as UTF-8. colName needs at least info.size() entries. Response lines
     * are joined without newlines.
     */
    public StringBuffer postData(String url, ArrayList<String> info, String colName[]) throws Exception {
        HttpURLConnection conn = null;
        StringBuffer response = null;
        try {

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            conn.setRequestProperty("Accept-Charset", "UTF-8");

            String params = "";

            for (int i = 0; i < info.size(); i++) {
                params += colName[i] + info.get(i);
            }

            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

            wr.write(params.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String str;
            response = new StringBuffer();
            while ((str = br.readLine()) != null) {
                response.append(str);
            }
            br.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {

            if (conn != null) {

                conn.disconnect();

            }
        }
        return response;
    }

}
