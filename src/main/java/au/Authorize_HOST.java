/*
 * Fetches the first comma-separated URL from the given string and maps the reply to the codes
 * Authorize.authorize understands. A failed request gives 21. In mode 0, a reply starting with '0'
 * gives 2 and anything else gives 10. In mode 1, the reply is fetched again as a URL, and the
 * digit after "retcode=" gives 10 for 0 and 2 for 1. Other cases leave 21.
 */
package au;

import unnamed.GameApp;

public class Authorize_HOST
{
    public static int checkResult(int mode, String url)
    {
        String urlBuff = url, console = null;
        int stat_Code = 21;

		String[] uid=GameApp.split(urlBuff,',');

		urlBuff = uid[0];
		console = Authorize.httpRequest(urlBuff, 0, 0);
		if (console == null)// 如果從伺服器讀取資料有誤的話
			return 21;
		switch (mode)
		{
			case 0:
			{
				if (console.charAt(0) == '0')
					stat_Code = 2;
				else
					stat_Code = 10;
				break;
			}
			case 1: {
				// 第一次的回應即為查詢結果的網址
				console = Authorize.httpRequest(console, 0, 0);
				// Example: "a=x&retcode=1" yields "1", which maps to 2. A missing marker yields
				// "9", which matches neither case, so 21 stays.
				console = (console != null && console.indexOf("retcode=") != -1) ? 
						console.substring(console.indexOf("retcode=") + 8,
						console.indexOf("retcode=")+9) : "9";

				switch ( Integer.parseInt( console ) ) {
					case 0: {
						stat_Code = 10;
						break;
					}
					case 1: {
						stat_Code = 2;
						break;
					}
				}
				break;
			}
		}
        
        return stat_Code;        
    }
}
