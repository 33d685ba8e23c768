/*
 * Signs a user in by POSTing the username and password as form fields to the login endpoint. The
 * reply is parsed with Gson into a LoginModel, and the outcome reaches LoginActivity through
 * static fields. doInBackground clears LoginActivity.isFinish. onPostExecute copies result and
 * name when the login succeeded, then sets isFinish once parsing has worked. Exceptions are sent
 * through ErrorReportServer.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import json.LoginModel;

import ssgh.app.amlakyasami.LoginActivity;
import ssgh.app.amlakyasami.R;

public class LoginServer  extends AsyncTask{
    private String Link = "";
    private Context context;
    private String Username="";
    private String Password="";
    private String  response="";
    int TIMEOUT_VALUE=10000;


    public LoginServer(Context contextArg,String username,String password) {
        context=contextArg;
        Link= context.getString(R.string.host_root_address)+ context.getString(R.string.php_login);
        Username=username;
        Password=password;
    }

    @Override
    protected String doInBackground(Object[] args) {
        try{
            // Cleared before the request so LoginActivity cannot read a finish signal left by an
            // earlier attempt.
            LoginActivity.isFinish=false;
            // For example, username "user1" and password "p@ss" give
            // "username=user1&password=p%40ss", because URLEncoder escapes "@" as %40.
            String data=URLEncoder.encode("username","UTF8")+"="+URLEncoder.encode(Username,"UTF8");
            data+="&"+URLEncoder.encode("password","UTF8")+"="+URLEncoder.encode(Password,"UTF8");
            URL url=new URL(Link);
            URLConnection conn=url.openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            conn.setDoOutput(true);
            OutputStreamWriter wr=new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb=new StringBuilder();
            String line=null;
            while (((line=br.readLine())!=null))
            {
                sb.append(line);
            }
            wr.close();
            br.close();
            response=sb.toString();

        }
        catch (Exception error){
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // An empty string on failure makes Gson return null, so onPostExecute throws and isFinish
        // is not set.
        return response;
    }

    @Override
    protected void onPostExecute(Object args) {
        try {
            Gson gson = new Gson();

            LoginModel loginModel=gson.fromJson(args.toString(),LoginModel.class);
            // result and name are copied only on success. On a false result, LoginActivity.result
            // keeps whatever value it already held.
            if (loginModel.result==true){
                LoginActivity.result=loginModel.result;
                LoginActivity.name=loginModel.name;
            }
            // Reached on both success and failure of the login itself, but not when parsing
            // throws.
            LoginActivity.isFinish=true;
        }
        catch (Exception error){
            reportError(error, this.getClass().getSimpleName()+" Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    protected void reportError(Exception error,String location){
        ErrorReportServer errReport=new ErrorReportServer(context,location,error.getMessage());
        errReport.execute();
    }
}
