/*
 * Collects shogi game records from the site in the site field and saves each one as a text file
 * named after its title. Each public method uses a Chrome browser through Selenium only to load
 * list or search pages and read the href of every list-group-item entry. Each linked record page
 * is then fetched again with Jsoup as a separate HTTP request, with no browser involved. The title
 * comes from the modal-title elements and the data from scanning the text of every script element;
 * scraping keeps only fixed-width slices after "csa", while the other three methods also pick out
 * quoted keys such as "開始日時" and differ in which pages they walk. The collected lines go to
 * writing, which saves them under Main.directory/棋譜 only when isInside confirms the path stays in
 * that folder and no file of that name exists yet.
 */
package Daltatra;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

//最新記録スクレイピング

public class Scrape {
	//将棋DB2のアドレス(システムプロパティshogidb2.urlで変えられる)
	static String site=System.getProperty("shogidb2.url","https://shogidb2.com");
	/**
	 * Walks only the first latest-records list page and, for each linked record, keeps a
	 * seven-character slice from each "csa" occurrence it finds, then prints the elapsed
	 * milliseconds.
	 */
	public static void scraping() {
		long start=System.currentTimeMillis();
		//Seleniumによるページ取得
		System.setProperty("webdriver.chrome.driver" , "./exe/chromedriver.exe");
		ChromeOptions options = new ChromeOptions();
		// Only this method passes "--headless", so it runs Chrome with no window; the other three
		// methods open a visible browser.
		options.addArguments("--headless");
		// The chromedriver path must be set in the system property before this constructor runs;
		// it is relative, so it is resolved against the working directory.
		WebDriver driver = new ChromeDriver(options);
		driver.navigate().to(site+"/latest");
		
		// findElements gives an empty list when nothing matches, and then no record is fetched or
		// written. The browser stays on this list page for the whole loop, because detail pages
		// are fetched by Jsoup, so these elements stay usable.
		List<WebElement> we =driver.findElements(By.className("list-group-item"));
		for(int i=0;i<we.size();i++) {
			String url = we.get(i).getAttribute("href");
			
			//Jsoupによる取得
			try {
				// Jsoup does a GET and parses the reply; network or HTTP failures throw
				// IOException, which is caught below, so one bad record only skips that entry.
				Document doc =Jsoup.connect(url).get();
				Elements title = doc.getElementsByClass("modal-title");
				// text() joins the text of every modal-title element with spaces and gives an
				// empty string when there is none; that string becomes the file name.
				String titlename = title.text();
				System.out.println(titlename);
				
				ArrayList<String> record = new ArrayList<String>();
				Elements elements = doc.select("script");
				for (Element element : elements) {
					// toString gives the whole script element with its tags, so the marker is
					// searched in the markup as well as in the script body.
					String scriptText = element.toString();
					String marker ="csa";
					if (scriptText.contains(marker)) {
						String line =scriptText;
						//１つ目
						int index=line.indexOf(marker);
						// The slice starts 6 characters after the start of the marker, skipping
						// "csa" and the next three characters, and is 7 characters long; a marker
						// at index 100 keeps characters 106 to 112.
						record.add(line.substring(index+6,index+13));
						// The first slice is not printed; a blank line is printed in its place,
						// and only the following slices are echoed.
						System.out.println();
						// Scanning resumes one character past the slice, at 114 in the same
						// example, so a "csa" that begins inside those 14 characters is never
						// seen.
						line=line.substring(index+14);
						//2つ目以降
						while(line.contains(marker)) {
							index=line.indexOf(marker);
							record.add(line.substring(index+6,index+13));
							System.out.println(line.substring(index+6,index+13));
							line=line.substring(index+14);
						}
					}
				}
				// Runs even when no script held the marker, in which case an empty file is
				// written.
				writing(titlename,record);
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		// close shuts the current window, and quit then ends the session and the chromedriver
		// process.
		driver.close();
		driver.quit();
		long end=System.currentTimeMillis();
		System.out.println("time="+(end-start));
	}
	
	//最新記録詳細スクレイピング

	public static void allscraping() {
		// Same walk of the first list page as scraping, but in a visible window, and each script
		// is also searched for nine quoted keys whose first value is saved with a label.
		long start=System.currentTimeMillis();
		
				//Seleniumによるページ取得
				System.setProperty("webdriver.chrome.driver" , "./exe/chromedriver.exe");
				WebDriver driver = new ChromeDriver();
				driver.navigate().to(site+"/latest");
				
				// The list is read once; it stays usable because the browser never leaves this
				// page while Jsoup fetches the records.
				List<WebElement> we =driver.findElements(By.className("list-group-item"));
				for(int i=0;i<we.size();i++) {
					//各記録のリンクを取得
					String url = we.get(i).getAttribute("href");
					
					//Jsoupによる取得
					try {
						Document doc =Jsoup.connect(url).get();
						//modal-title(タイトルのブロック)からtitleを探す
						Elements title = doc.getElementsByClass("modal-title");
						//タイトル文字列を取得
						String titlename = title.text();
						System.out.println(titlename);
						
						// One list per record page, filled from all of its script elements in the
						// order they appear.
						ArrayList<String> record = new ArrayList<String>();
						Elements elements = doc.select("script");
						for (Element element : elements) {
							// line is cut down step by step until none of the keys or "csa"
							// remain, and that is what ends the loop below.
							String line = element.toString();
							//どの文字が何回出てきたかを数える用変数
							int kaishi=0;
							int syuryo=0;
							int kisensyosai=0;
							int kisen=0;
							int teai=0;
							int senkei=0;
							int gote=0;
							int basyo=0;
							// Counters restart for each script element, so one script gives at
							// most one value per key, while csa values have no limit. The else-if
							// chain picks keys in a fixed order, not by position, and each chosen
							// branch drops all text before its key, so a key placed earlier in the
							// text but later in the chain is cut away unread.
							int sente=0;
							//ステータスを表す文字が含まれている間同じ動作を続ける
							while(line.contains("\"開始日時\"")||line.contains("\"終了日時\"")||line.contains("\"棋戦詳細\"")||line.contains("\"棋戦\"")||line.contains("\"手合割\"")||line.contains("\"戦型\"")||line.contains("\"後手\"")||line.contains("\"場所\"")||line.contains("\"先手\"")||line.contains("csa")) {
								//開始日時があるかないかの判断
								if(line.contains("\"開始日時\"")) {
									//開始日時があったとき
									//開始日時が２つ以上あるかの判断
									if(kaishi>0) {
										// replaceFirst takes a regex, but these keys hold only
										// quotes and letters, so it removes the first literal
										// copy; removing it is what lets the loop condition become
										// false.
										line=line.replaceFirst("\"開始日時\"","");
										//最初の1つのみ読み込む
									}else {
										//最初の文字の場所を取得
										int index=line.indexOf("\"開始日時\"");
										//キーの後ろから値を取り出す
										line=line.substring(index+8);
										//日時は23桁まで
										record.add("開始日時:"+line.substring(0,23));
										// The cut is made at index+8, which skips the
										// six-character quoted key and two more characters; the
										// date is the next 23 characters. A key at index 40
										// restarts line at 48.
										System.out.println(line.substring(0,23));
										// Skips the 23 date characters and four more, past the end
										// of the value.
										line=line.substring(27);
										//開始日時読み込み回数
										kaishi++;
									}
								}else if(line.contains("\"終了日時\"")) {
									if(syuryo>0) {
										line=line.replaceFirst("\"終了日時\"","");
										
									}else {
										// Same fixed-width rule as "開始日時", with the 23-character
										// value saved under its own label.
										int index=line.indexOf("\"終了日時\"");
										line=line.substring(index+8);
										record.add("終了日時:"+line.substring(0,23));
										System.out.println(line.substring(0,23));
										line=line.substring(27);
										syuryo++;
										}
								}else if(line.contains("\"棋戦詳細\"")) {
									if(kisensyosai>0) {
										line=line.replaceFirst("\"棋戦詳細\"","");
										
									}else {
										int index=line.indexOf("\"棋戦詳細\"");
										// The quoted key is 6 characters, so index+8 again skips
										// the key and two more characters; the value then runs up
										// to the next double quote.
										line=line.substring(index+8);
										index=line.indexOf("\"");
										record.add("棋戦詳細:"+line.substring(0,index));
										System.out.println(line.substring(0,index));
										// Skips the closing quote and two characters after it; a
										// quote at index 5 keeps characters 0 to 4 and resumes at
										// 8.
										line=line.substring(index+3);
										kisensyosai++;
										}
								}else if(line.contains("\"棋戦\"")) {
									if(kisen>0) {
										line=line.replaceFirst("\"棋戦\"","");
										
									}else {
										int index=line.indexOf("\"棋戦\"");
										// This quoted key is 4 characters, so index+6 follows the
										// same rule of key length plus two. It cannot match inside
										// "棋戦詳細" because the closing quote is part of the key.
										line=line.substring(index+6);
										index=line.indexOf("\"");
										record.add("棋戦:"+line.substring(0,index));
										System.out.println(line.substring(0,index));
										line=line.substring(index+3);
										kisen++;
									}	
								}else if(line.contains("\"手合割\"")) {
									if(teai>0) {
										line=line.replaceFirst("\"手合割\"","");
										
									}else {
										int index=line.indexOf("\"手合割\"");
										// The quoted key is 5 characters, hence index+7.
										line=line.substring(index+7);
										index=line.indexOf("\"");
										record.add("手合割:"+line.substring(0,index));
										System.out.println(line.substring(0,index));
										line=line.substring(index+3);
										teai++;
									}
								}else if(line.contains("\"戦型\"")) {
									if(senkei>0) {
										line=line.replaceFirst("\"戦型\"","");
										
									}else {
										// The 4-character key gives index+6; the value ends at the
										// next quote and line resumes three characters past it.
										int index=line.indexOf("\"戦型\"");
										line=line.substring(index+6);
										index=line.indexOf("\"");
										record.add("戦型:"+line.substring(0,index));
										System.out.println(line.substring(0,index));
										line=line.substring(index+3);
										senkei++;	
									}
								}else if(line.contains("\"後手\"")) {
									if(gote>0) {
										line=line.replaceFirst("\"後手\"","");
										
									}else {
										// Same offsets as "戦型"; the value is saved under the "後手"
										// label.
										int index=line.indexOf("\"後手\"");
										line=line.substring(index+6);
										index=line.indexOf("\"");
										if(line.substring(0,index)==null) {
											
										}else {
											record.add("後手:"+line.substring(0,index));
											System.out.println(line.substring(0,index));
											line=line.substring(index+3);
											gote++;
										}	
									}
								}else if(line.contains("\"場所\"")) {
									if(basyo>0) {
										line=line.replaceFirst("\"場所\"","");
										
									}else {
										// Same offsets as the other 4-character keys.
										int index=line.indexOf("\"場所\"");
										line=line.substring(index+6);
										index=line.indexOf("\"");
										record.add("場所:"+line.substring(0,index));
										System.out.println(line.substring(0,index));
										line=line.substring(index+3);
										basyo++;	
									}
								}else if(line.contains("\"先手\"")) {
									if(sente>0) {
										line=line.replaceFirst("\"先手\"","");
										
									}else {
										// Same offsets as "後手"; the value is saved under the "先手"
										// label.
										int index=line.indexOf("\"先手\"");
										line=line.substring(index+6);
										index=line.indexOf("\"");
										if(line.substring(0,index)==null) {
											
										}else {
											record.add("先手:"+line.substring(0,index));
											System.out.println(line.substring(0,index));
											line=line.substring(index+3);
											sente++;
										}	
									}
								}else if(line.contains("csa")) {
									// Reached only when none of the nine keys is left anywhere in
									// line. Every occurrence is kept without a label or counter,
									// so all of them are saved in order.
									int index=line.indexOf("csa");
									// index+6 skips "csa" and three more characters; the value
									// runs to the next quote and line resumes three characters
									// past it.
									line=line.substring(index+6);
									index=line.indexOf("\"");
									record.add(line.substring(0,index));
									System.out.println(line.substring(0,index));
									line=line.substring(index+3);
								}
							}
						}
						// One file per record page, named from its title.
						writing(titlename,record);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
				// Ends the browser session only after every entry has been handled.
				driver.close();
				driver.quit();	
				long end=System.currentTimeMillis();
				System.out.println("time="+(end-start));
	}
	
	//最新記録詳細複数ページスクレイピング
	
	public static void pagescraping(String start,String end) {
		// Walks several latest-records list pages, numbered from start to end inclusive, and saves
		// each record with the same key scan as allscraping.
		long starttime=System.currentTimeMillis();
				
				//Seleniumによるページ取得
				System.setProperty("webdriver.chrome.driver" , "./exe/chromedriver.exe");
				WebDriver driver = new ChromeDriver();
				
				// start and end must be decimal integers; otherwise parseInt throws
				// NumberFormatException before any page is loaded.
				int first=Integer.parseInt(start);
				int last=Integer.parseInt(end);
				// With start "2" and end "4" the pages /latest/page/2, 3 and 4 are visited; when
				// start is greater than end no page is visited and nothing is written.
				for(int i=first;i<=last;i++) {
					//page
					driver.navigate().to(site+"/latest/page/"+i);	
					// Read again after each navigation, so the entries always belong to the page
					// just loaded.
					List<WebElement> we =driver.findElements(By.className("list-group-item"));
					for(int j=0;j<we.size();j++) {
						//各記録のリンクを取得
						String url = we.get(j).getAttribute("href");
						
						//Jsoupによる取得
						try {
							// A failed fetch is caught below and only skips that record; the other
							// entries and pages still run.
							Document doc =Jsoup.connect(url).get();
							//modal-title(タイトルのブロック)からtitleを探す
							Elements title = doc.getElementsByClass("modal-title");
							//タイトル文字列を取得
							String titlename = title.text();
							System.out.println(titlename);
							
							// Fresh list for each record page.
							ArrayList<String> record = new ArrayList<String>();
							Elements elements = doc.select("script");
							for (Element element : elements) {
								String line = element.toString();
								//どの文字が何回出てきたかを数える用変数
								int kaishi=0;
								int syuryo=0;
								int kisensyosai=0;
								int kisen=0;
								int teai=0;
								int senkei=0;
								int gote=0;
								int basyo=0;
								// Counters restart per script element, as in allscraping.
								int sente=0;
								//ステータスを表す文字が含まれている間同じ動作を続ける
								while(line.contains("\"開始日時\"")||line.contains("\"終了日時\"")||line.contains("\"棋戦詳細\"")||line.contains("\"棋戦\"")||line.contains("\"手合割\"")||line.contains("\"戦型\"")||line.contains("\"後手\"")||line.contains("\"場所\"")||line.contains("\"先手\"")||line.contains("csa")) {
									//開始日時があるかないかの判断
									if(line.contains("\"開始日時\"")) {
										//開始日時があったとき
										//開始日時が２つ以上あるかの判断
										if(kaishi>0) {
											// The key text is removed so that the loop can move on
											// to other keys.
											line=line.replaceFirst("\"開始日時\"","");
											//最初の1つのみ読み込む
										}else {
											//最初の文字の場所を取得
											int index=line.indexOf("\"開始日時\"");
											//キーの後ろから値を取り出す
											line=line.substring(index+8);
											//日時は23桁まで
											record.add("開始日時:"+line.substring(0,23));
											// Same 23-character date slice, starting two
											// characters after the quoted key.
											System.out.println(line.substring(0,23));
											line=line.substring(27);
											//開始日時読み込み回数
											kaishi++;
										}
									}else if(line.contains("\"終了日時\"")) {
											if(syuryo>0) {
												line=line.replaceFirst("\"終了日時\"","");
												
											}else {
												int index=line.indexOf("\"終了日時\"");
												line=line.substring(index+8);
												record.add("終了日時:"+line.substring(0,23));
												System.out.println(line.substring(0,23));
												line=line.substring(27);
												syuryo++;
												}
									}else if(line.contains("\"棋戦詳細\"")) {
											if(kisensyosai>0) {
												line=line.replaceFirst("\"棋戦詳細\"","");
												
											}else {
												// Same key-plus-two offset and quote-delimited value
												// as in allscraping.
												int index=line.indexOf("\"棋戦詳細\"");
												line=line.substring(index+8);
												index=line.indexOf("\"");
												record.add("棋戦詳細:"+line.substring(0,index));
												System.out.println(line.substring(0,index));
												line=line.substring(index+3);
												kisensyosai++;
												}
									}else if(line.contains("\"棋戦\"")) {
											if(kisen>0) {
												line=line.replaceFirst("\"棋戦\"","");
												
											}else {
												int index=line.indexOf("\"棋戦\"");
												line=line.substring(index+6);
												index=line.indexOf("\"");
												record.add("棋戦:"+line.substring(0,index));
												System.out.println(line.substring(0,index));
												line=line.substring(index+3);
												kisen++;
											}	
									}else if(line.contains("\"手合割\"")) {
											if(teai>0) {
												line=line.replaceFirst("\"手合割\"","");
												
											}else {
												int index=line.indexOf("\"手合割\"");
												line=line.substring(index+7);
												index=line.indexOf("\"");
												record.add("手合割:"+line.substring(0,index));
												System.out.println(line.substring(0,index));
												line=line.substring(index+3);
												teai++;
											}
									}else if(line.contains("\"戦型\"")) {
										if(senkei>0) {
											line=line.replaceFirst("\"戦型\"","");
											
										}else {
											int index=line.indexOf("\"戦型\"");
											line=line.substring(index+6);
											index=line.indexOf("\"");
											record.add("戦型:"+line.substring(0,index));
											// Values are echoed to the console as they are saved.
											System.out.println(line.substring(0,index));
											line=line.substring(index+3);
											senkei++;	
										}
									}else if(line.contains("\"後手\"")) {
										if(gote>0) {
											line=line.replaceFirst("\"後手\"","");
											
										}else {
											int index=line.indexOf("\"後手\"");
											line=line.substring(index+6);
											index=line.indexOf("\"");
											if(line.substring(0,index)==null) {
												
											}else {
												record.add("後手:"+line.substring(0,index));
												System.out.println(line.substring(0,index));
												line=line.substring(index+3);
												gote++;
											}	
										}
									}else if(line.contains("\"場所\"")) {
										if(basyo>0) {
											line=line.replaceFirst("\"場所\"","");
											
										}else {
											int index=line.indexOf("\"場所\"");
											line=line.substring(index+6);
											index=line.indexOf("\"");
											record.add("場所:"+line.substring(0,index));
											System.out.println(line.substring(0,index));
											line=line.substring(index+3);
											basyo++;	
										}
									}else if(line.contains("\"先手\"")) {
										if(sente>0) {
											line=line.replaceFirst("\"先手\"","");
											
										}else {
											int index=line.indexOf("\"先手\"");
											line=line.substring(index+6);
											index=line.indexOf("\"");
											if(line.substring(0,index)==null) {
												
											}else {
												record.add("先手:"+line.substring(0,index));
												System.out.println(line.substring(0,index));
												line=line.substring(index+3);
												sente++;
											}	
										}
									}else if(line.contains("csa")) {
										// Only reached once no keyed field is left in line; values
										// are saved without a label.
										int index=line.indexOf("csa");
										line=line.substring(index+6);
										index=line.indexOf("\"");
										record.add(line.substring(0,index));
										System.out.println(line.substring(0,index));
										line=line.substring(index+3);
									}
								}
							}
							// Each record page is written even when its list is empty.
							writing(titlename,record);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}		
				}
				// The browser is shut once, after all pages are done.
				driver.close();
				driver.quit();
				long endtime =System.currentTimeMillis();
				System.out.println("time="+(endtime-starttime));
	}
	
	//試合検索(複数ページ)

	public static void gamescraping(String start,String end,String game) {
		// Searches the site for game across result pages start to end, and saves only records
		// whose title contains that text, using the same key scan as allscraping.
		long starttime=System.currentTimeMillis();
				//Seleniumによるページ取得
				System.setProperty("webdriver.chrome.driver" , "./exe/chromedriver.exe");
				WebDriver driver = new ChromeDriver();
				
				// Both bounds must parse as integers or NumberFormatException is thrown before the
				// loop.
				int first=Integer.parseInt(start);
				int last=Integer.parseInt(end);
				
				//入力された対局名のページがあるか判定する用カウント(対戦名が間違っていた場合専用)
				int number=0;
				
				//ページ初期へ飛ぶ
				driver.navigate().to(site+"/");
				//対戦名を検索ボックスへ入力しsubmit(検索)
				WebElement form = driver.findElement(By.name("q"));
				// Types the search text into the element named "q" and submits that form.
				form.sendKeys(game);
				form.submit();
				
				for(int i=first;i<=last;i++) {
					//search
					driver.navigate().to(site+"/search?q="+URLEncoder.encode(game,StandardCharsets.UTF_8)+"&page="+i);
					// Each result page is opened by a URL built from the query encoded as UTF-8
					// and the page number; a game of "a b" on page 2 gives /search?q=a+b&page=2.
					List<WebElement> we =driver.findElements(By.className("list-group-item"));
					for(int j=0;j<we.size();j++) {
						//各記録のリンクを取得
						String url = we.get(j).getAttribute("href");
						//Jsoupによる取得
						try {
							Document doc =Jsoup.connect(url).get();
							//modal-title(タイトルのブロック)からtitleを探す
							Elements title = doc.getElementsByClass("modal-title");
							//タイトル文字列を取得
							String titlename = title.text();
							System.out.println(titlename);
							
							// The search results are filtered again by title, so only pages whose
							// title contains the exact text of game are counted and saved.
							if(titlename.contains(game)) {
								//カウントアップ
								number=number+1;
								
								// Built only for records that passed the title filter.
								ArrayList<String> record = new ArrayList<String>();
								Elements elements = doc.select("script");
								for (Element element : elements) {
									String line = element.toString();
									//どの文字が何回出てきたかを数える用変数
									int kaishi=0;
									int syuryo=0;
									int kisensyosai=0;
									int kisen=0;
									int teai=0;
									int senkei=0;
									int gote=0;
									int basyo=0;
									// Counters restart for each script element, as in the other
									// methods.
									int sente=0;
									//ステータスを表す文字が含まれている間同じ動作を続ける
									while(line.contains("\"開始日時\"")||line.contains("\"終了日時\"")||line.contains("\"棋戦詳細\"")||line.contains("\"棋戦\"")||line.contains("\"手合割\"")||line.contains("\"戦型\"")||line.contains("\"後手\"")||line.contains("\"場所\"")||line.contains("\"先手\"")||line.contains("csa")) {
										//開始日時があるかないかの判断
										if(line.contains("\"開始日時\"")) {
											//開始日時があったとき
											//開始日時が２つ以上あるかの判断
											if(kaishi>0) {
												// Later copies of the key are dropped so the loop
												// can end.
												line=line.replaceFirst("\"開始日時\"","");
												//最初の1つのみ読み込む
											}else {
												//最初の文字の場所を取得
												int index=line.indexOf("\"開始日時\"");
												//キーの後ろから値を取り出す
												line=line.substring(index+8);
												//日時は23桁まで
												record.add("開始日時:"+line.substring(0,23));
												System.out.println(line.substring(0,23));
												line=line.substring(27);
												//開始日時読み込み回数
												kaishi++;
											}
										}else if(line.contains("\"終了日時\"")) {
												if(syuryo>0) {
													line=line.replaceFirst("\"終了日時\"","");
													
												}else {
													int index=line.indexOf("\"終了日時\"");
													line=line.substring(index+8);
													record.add("終了日時:"+line.substring(0,23));
													System.out.println(line.substring(0,23));
													line=line.substring(27);
													syuryo++;
													}
										}else if(line.contains("\"棋戦詳細\"")) {
												if(kisensyosai>0) {
													line=line.replaceFirst("\"棋戦詳細\"","");
													
												}else {
													int index=line.indexOf("\"棋戦詳細\"");
													// Key length plus two, then up to the next quote, as
													// in allscraping.
													line=line.substring(index+8);
													index=line.indexOf("\"");
													record.add("棋戦詳細:"+line.substring(0,index));
													System.out.println(line.substring(0,index));
													line=line.substring(index+3);
													kisensyosai++;
													}
										}else if(line.contains("\"棋戦\"")) {
												if(kisen>0) {
													line=line.replaceFirst("\"棋戦\"","");
													
												}else {
													int index=line.indexOf("\"棋戦\"");
													line=line.substring(index+6);
													index=line.indexOf("\"");
													record.add("棋戦:"+line.substring(0,index));
													System.out.println(line.substring(0,index));
													line=line.substring(index+3);
													kisen++;
												}	
										}else if(line.contains("\"手合割\"")) {
												if(teai>0) {
													line=line.replaceFirst("\"手合割\"","");
													
												}else {
													int index=line.indexOf("\"手合割\"");
													line=line.substring(index+7);
													index=line.indexOf("\"");
													record.add("手合割:"+line.substring(0,index));
													System.out.println(line.substring(0,index));
													line=line.substring(index+3);
													teai++;
												}
										}else if(line.contains("\"戦型\"")) {
											if(senkei>0) {
												line=line.replaceFirst("\"戦型\"","");
												
											}else {
												int index=line.indexOf("\"戦型\"");
												line=line.substring(index+6);
												index=line.indexOf("\"");
												// Each field is saved with its label before the
												// colon.
												record.add("戦型:"+line.substring(0,index));
												System.out.println(line.substring(0,index));
												line=line.substring(index+3);
												senkei++;	
											}
										}else if(line.contains("\"後手\"")) {
											if(gote>0) {
												line=line.replaceFirst("\"後手\"","");
												
											}else {
												int index=line.indexOf("\"後手\"");
												line=line.substring(index+6);
												index=line.indexOf("\"");
												if(line.substring(0,index)==null) {
													
												}else {
													record.add("後手:"+line.substring(0,index));
													System.out.println(line.substring(0,index));
													line=line.substring(index+3);
													gote++;
												}	
											}
										}else if(line.contains("\"場所\"")) {
											if(basyo>0) {
												line=line.replaceFirst("\"場所\"","");
												
											}else {
												int index=line.indexOf("\"場所\"");
												line=line.substring(index+6);
												index=line.indexOf("\"");
												record.add("場所:"+line.substring(0,index));
												System.out.println(line.substring(0,index));
												line=line.substring(index+3);
												basyo++;	
											}
										}else if(line.contains("\"先手\"")) {
											if(sente>0) {
												line=line.replaceFirst("\"先手\"","");
												
											}else {
												int index=line.indexOf("\"先手\"");
												line=line.substring(index+6);
												index=line.indexOf("\"");
												if(line.substring(0,index)==null) {
													
												}else {
													record.add("先手:"+line.substring(0,index));
													System.out.println(line.substring(0,index));
													line=line.substring(index+3);
													sente++;
												}	
											}
										}else if(line.contains("csa")) {
											// Reached only after all nine keys are gone from line.
											int index=line.indexOf("csa");
											line=line.substring(index+6);
											index=line.indexOf("\"");
											record.add(line.substring(0,index));
											System.out.println(line.substring(0,index));
											if(line.substring(0,index).contains("%")) {
												
											}else {
												line=line.substring(index+3);
											}
										}
									}
								}
								//指定した対局名と一致した試合を記録
								writing(titlename,record);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}	//IOException
					}	//for(j)
				}	//for(i)
				
				//検索したけど対局名記録が見当たらなかった場合エラーメッセージ表示
				if(number==0) {
					// number counts matching titles across every page, so this prints only when no
					// title matched anywhere, including when pages loaded but none held the text.
					System.out.println("目的の棋譜を見つけられませんでした");
				}
				driver.close();
				driver.quit();	
				long endtime =System.currentTimeMillis();
				System.out.println("time="+(endtime-starttime));
	}
	

	//棋譜ファイルへ書き込み
		
	static void writing(String title, ArrayList<String> record) {
		// dir and file share the same prefix, so the title is the only part that can move the
		// target.
		File dir = new File(Main.directory+"/棋譜/");
		File file = new File(Main.directory+"/棋譜/"+title+".txt");
		// A title that would resolve outside the 棋譜 folder is refused and nothing is written.
		if(!isInside(dir,file)) {
			System.out.println("保存先のファイル名が不正です:"+title);
			return;
		}
		//ファイルが存在しない場合のみ書き込む
		if(file.exists());
		else {
			try {
				// FileWriter uses the default charset; it throws IOException when the folder is
				// missing or the name cannot be created, and that is caught below.
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				for(int i=0;i<record.size();i++) {
					// One entry per line, each ended by newLine's platform line separator.
					bw.write(record.get(i));
					bw.newLine();
				}
				// Closing flushes the buffered text to disk.
				bw.close();
			} catch (IOException e) {
				// A failed write is only printed; the caller carries on with the next record.
				e.printStackTrace();
			}
		}
	}

	//保存先が棋譜フォルダの中にあるかの判断
	private static boolean isInside(File dir, File file) {
		try {
			// A relative Main.directory is resolved against the working directory, and normalize
			// removes "." and ".." parts before the compare.
			Path base = dir.toPath().toAbsolutePath().normalize();
			// A title of "../x" normalizes to Main.directory/x.txt, which is outside the base, so
			// the check fails.
			Path target = file.toPath().toAbsolutePath().normalize();
			// startsWith compares whole name elements, so a sibling folder named "棋譜2" is not
			// treated as inside, and the folder itself is refused.
			return target.startsWith(base) && !target.equals(base);
		} catch (InvalidPathException e) {
			// toPath throws this when the name has characters the file system path syntax rejects;
			// such a name is treated as outside the folder.
			e.printStackTrace();
			return false;
		}
	}
}
