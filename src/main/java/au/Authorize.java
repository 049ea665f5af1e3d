/*
 * Loads activation parameters into the shared static array params, either from application
 * properties or from the bundled resource "fi", and runs an authorization check that may go over
 * the network. Every reader of params (getParam, getStatus, authorize, getUrl) first calls
 * initParams when params is null. authorize decides directly from the first parameter, or skips
 * the network while Storage.isExpired(31) is false, or asks UidChecker or Authorize_HOST depending
 * on auth-mode. It then shows a message for the result code and records a renewed run for codes 0
 * to 9. httpRequest does the GET or POST for those checkers and decodes at most 2048 bytes of the
 * reply.
 */
package au;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import unnamed.GameApp;
import unnamed.Storage;
import unnamed.UidChecker;

public class Authorize
{
	public static final int ACTIVATED = 0;
	public static final int DEADLINE = 1;
	public static final int UNACTIVATED = 2;
	public static final int UNKNOWN = 3;

	public static final int PROD_VIBO = 0;
	public static final int MBOX = 5;
	
	public static String[] params;
	public static int resultCode;
	
	/**
	 * Returns null when loading fails or the index is outside the array, which has five slots
	 * after a successful load.
	 */
	public static final String getParam( int index )
	{
		if (params == null)
		{
			if (!initParams())
				return null;
		}
		if (index >= 0 && index < params.length)
			return params[index];
		return null;
	}
	
	/**
	 * Only the first parameter is used. A null value, from a failed load or an unset sid, counts
	 * as ACTIVATED. For example "-1" gives DEADLINE, "0" gives UNACTIVATED, and "abc" gives
	 * UNKNOWN.
	 */
	public static final int getStatus()
	{
		String code = getParam( 0 );
		if (code == null)
			return ACTIVATED;
		if (code.equals( "-1" ))
			return DEADLINE;
		else if (code.equals( "0" ))
			return UNACTIVATED;
		else
			return UNKNOWN;
	}
	
	// 讀取認證參數
	public static final boolean initParams()
	{
		DataInputStream dis = null;
		try {
			// Any Throwable below, such as a sixth field overflowing this array or an empty
			// resource making len -1, ends in params being reset to null and false being returned.
			params = new String[5];
			
			// 先從getAppProperty取得, 取不到再讀取 fi
			params[0] = GameApp.midlet.getAppProperty("sid");
			// The resource is read once into a 1024-byte buffer, split on ';', and each field
			// keeps the text after its first '='. For example "sid=7;auth-mode=HOST" gives
			// params[0]="7" and params[1]="HOST". A field with no '=' is kept whole, because
			// indexOf gives -1 and substring starts at 0.
			if (params[0] == null) {
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					dis = Storage.openResource("fi");// 開啟讀流
					len = dis.read(buffer);
					String[] strField = GameApp.split(new String(buffer, 0,
							len), ';');
					// 取得參數內容
					for (int i = 0; i < strField.length; i++)
						params[i] = strField[i].substring(strField[i]
								.indexOf("=") + 1, strField[i].length());

				} finally {
					// Closing in finally releases the stream even when the read or the parsing
					// throws.
					if (dis != null)
						try {
							dis.close();// 關閉串流
						} catch (Exception e) {
						}
				}
			} else {
				// These properties may be missing, which leaves null in their slots.
				params[1] = GameApp.midlet.getAppProperty("auth-mode");
				params[2] = GameApp.midlet.getAppProperty("auth-value");
				params[3] = GameApp.midlet.getAppProperty("opid");
				params[4] = GameApp.midlet.getAppProperty("surl");
			}
			return true;
		} catch (Throwable e) {
		}
		params = null;
		return false;
	}

	
	// 執行認證動作
	public static final int authorize() throws Exception {
		// Returns -1 to the caller when the parameters cannot be loaded.
		if (params == null) {
			if (!initParams())
				return -1;
		}
		// The values "-1" and "0" decide the result without any check or message.
		if (params[0].equals("-1"))
			return Authorize.MBOX;
		else if (params[0].equals("0"))
			return Authorize.PROD_VIBO;

		// 有需要去作認證的時候
		if( !Storage.isExpired( 31 ) )
		{
			// Running before the stored period ends records an ordinary run and returns 1, without
			// contacting a server.
			Storage.recordRun( false );
			return 1;
		}
		
		// 與伺服器溝通, 詢問資料等動作------start
		// 狀態提示
		GameApp.showMessage("請按下確認鍵(功能鍵), 開始驗證您的會員身份."
						+ "( 若進行網路連線檢驗, 可能需時10~20秒, 請耐心等候 )");
		try {
			// Stays 20 when auth-mode is neither VIBO nor HOST. A null auth-mode throws inside
			// this try and also ends as 20.
			resultCode = 20;
			if( params[1].equals( "VIBO" ) )
			{
				UidChecker uid = new UidChecker();
				resultCode = uid.checkUid(params[0]);
			}
			if( params[1].equals( "HOST" ) )
			{
				Authorize_HOST host = new Authorize_HOST();
				// In HOST mode, auth-value holds the query URL, and mode 0 judges the first
				// character of the reply.
				resultCode = host.checkResult(0, params[2]);
			}
			// Only codes 10, 12, 21, 22 and 23 produce a message. Any other code, including
			// success codes, passes silently here.
			switch (resultCode) {
			case 10:
				GameApp.showMessage("抱歉! 您必須先申請或續訂本服務才能進入遊戲.");
				break;
			case 12:
				GameApp.showMessage("抱歉!!您輸入的序號錯誤已達三次!!");
				break;
			case 21:
				GameApp.showMessage("連線異常, 請確認已啟動網路連結功能, 或請稍後再試, 謝謝!");
				break;
			case 22:
			case 23:
				GameApp.showMessage("序號認證失敗!!");
				break;
			default:
				break;
			}// end switch (resultCode) {

		} catch (Exception e) {
			resultCode = 20;
		}

		// 與伺服器溝通, 詢問資料等動作-----end
		if (resultCode <= 9 && resultCode >= 0) {
			// Codes 0 to 9 count as success. For example, a HOST reply starting with '0' yields 2,
			// so the run is recorded as renewed and the extension message is shown.
			Storage.recordRun(true);
			GameApp.showMessage("謝謝您繼續使用本服務, 遊樂時間已自動延長一個月.");
		}

		// Returns the raw code: 20 for no check or an exception, 21 for a failed request, 10 for a
		// refused subscription, and 0 to 9 for success.
		return resultCode;
	}
	
	/**
	 * For u_price 0 this returns the activation page for the operator in opid. For 1 it builds a
	 * trial link whose bid comes from a per-operator slot of price: CHT uses 1, TCC and VIBO use
	 * 2, FET uses 3, and anything else uses 0. Any other u_price yields an empty string.
	 */
	public static final String getUrl(int u_price, int[] price) {
		String tmpStr = "";
		int price_Code = 0;
		if (params == null)
			initParams();
		if (params != null)
			if (params[3].equals("CHT")) {// 中華電信開通
				switch (u_price) {
				case 0: // 回開通頁
					tmpStr = "http://wap.gateway.example/wml/CHT_M/New_index.asp";
					break;
				case 1:
					price_Code = price[1];
					break;
				}
			} else if (params[3].equals("FET")) {// 遠傳電信開通
				switch (u_price) {
				case 0: // 回開通頁
					tmpStr = "http://www.portal.example/IDConvert/wap.gateway.example/wml/portal/wg/FET_M/index.asp";
					break;
				case 1:
					price_Code = price[3];
					break;
				}
			} else if (params[3].equals("TCC")) {// 台固電信開通
				switch (u_price) {
				case 0: // 回開通頁
					tmpStr = "http://wap.gateway.example/wml/TCC_M/index.asp";
					break;
				case 1:
					price_Code = price[2];
					break;
				}
			} else if (params[3].equals("VIBO")) {// vibo手機開通
				switch (u_price) {
				case 0: // 回開通頁
					tmpStr = "http://wap.gateway.example/wml/VIBO_M/index.asp";
					break;
				case 1:
					price_Code = price[2];
					break;
				}
			}
		// Also reached when a known operator's slot holds 0. For example, opid "TCC", u_price 1
		// and price {7,8,0,9} leave price_Code at 0, so price[0]=7 is used and the link ends in
		// bid=7.
		if (price_Code == 0 && tmpStr.equals("")) {
			switch (u_price) {
			case 0: // 回開通頁
				 tmpStr = "http://wap.gateway.example/wml/portal/wg/FET_M/index.asp";
				break;
			case 1:
				price_Code = price[0];
				break;
			}
		}
		if (u_price == 1) {
			tmpStr = "http://idc1.gateway.example/trail/?bid="
					+ Integer.toString(price_Code);
		}
		return tmpStr;
	}

    /**
     * url_mode 0 sends a GET to the whole URL. Any other value POSTs the text after '?' as the
     * body to the part before it, so a URL without '?' fails and returns null. Only the POST
     * branch rejects a status other than 200.
     */
    public static String httpRequest(String url, int url_mode, int type) {
        HttpConnection urlCon = null;
        DataInputStream dis = null;
        OutputStream urlOut = null;
        try {        		
    		if(url_mode==0)		// 使用get
    		{        			
    			urlCon = (HttpConnection)Connector.open(url);
    			urlCon.setRequestMethod("GET");
    		} else {			// 使用post
    			urlCon = (HttpConnection)Connector.open((url.substring(0, url
						.indexOf("?"))));// Open connection for target page
				urlCon.setRequestMethod("POST");
				urlOut = ((OutputConnection) urlCon).openOutputStream();
				urlOut.write(url.substring(url.indexOf("?") + 1).getBytes());
				urlOut.flush();

				int result_USTAT = urlCon.getResponseCode();
				if (result_USTAT != 200)
					throw new IOException("HTTP response code: "
							+ result_USTAT);

    		}
            dis = ((InputConnection)urlCon).openDataInputStream();
            
            byte[] resBuffer = new byte[2048]; // Store data from server
            String console = null;
			int count, reply = 0;
			// Reads one byte per call until end of stream or until 2048 bytes are stored, so a
			// longer reply is cut off at 2048 bytes.
			while ((count = dis.read(resBuffer, reply, 1)) > 0) {
				reply = reply + count;
				if (reply == resBuffer.length)// buffer is full
					break;
			}// end while
			// type selects the charset: 0 uses the platform default, 1 UTF-8, 2 BIG5, 3 ISO8859_1,
			// and anything else the microedition.encoding property.
			switch ( type ) {
				case 0 :
					console = new String(resBuffer, 0, reply);
					break;
				case 1 :
					console = new String(resBuffer, 0, reply, "UTF-8");
					break;
				case 2 :
					console = new String(resBuffer, 0, reply, "BIG5");
					break;
				case 3 :
					console = new String(resBuffer, 0, reply, "ISO8859_1");
					break;
				default :
					console = new String(resBuffer, 0, reply, System.getProperty("microedition.encoding"));
			}
            
            return console ;
            
        } catch(Exception e) {
            // Any failure, including an unsupported charset, gives null, which the checkers map to
            // code 21.
            return null;
        } finally {
			// Each resource is closed on its own so that a failing close does not stop the later
			// ones.
			if (dis != null) {
				try {
					dis.close();// Close DataInputStream
				} catch (Exception e) {
				}
			}

			if (urlOut != null) {// Close OutputStream
				try {
					urlOut.close();
				} catch (Exception e) {
				}
			}

			if (urlCon != null) {// Close Connection
				try {
					urlCon.close();
				} catch (Exception e) {
				}
			}
        }    

    }
}
