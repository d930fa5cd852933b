package hr.selsano.post.client.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class MsrCardPartnertechParser {

	private String track1Content = "";
	private String track2Content = "";
	private String track3Content = "";
	
	 @Inject
	 public MsrCardPartnertechParser() {
			
	}

	/**
	 * Each track keeps the last match found; a track absent from the data is left empty.
	 */
	public void parse(String data) {
		track1Content = "";
		track2Content = "";
		track3Content = "";
		//Matches track 1, starting with %
		Pattern track1Pattern = Pattern.compile("^%(.*?)\\?");
		//Matches leading ;
		Pattern track2Pattern = Pattern.compile(";(.*?)\\?");
		//Matches leading +
		Pattern track3Pattern = Pattern.compile("\\+(.*?)\\?");

		//Kreiranje matchera
		Matcher m1 = track1Pattern.matcher(data);
		Matcher m2 = track2Pattern.matcher(data);
		Matcher m3 = track3Pattern.matcher(data);
		
		//Implementacija : sa find() pronaci matcheve po svim trackovima
		while (m1.find()) {
			track1Content = m1.group(1);
			
		}
		while (m2.find()) {
			track2Content = m2.group(1);
			
		}
		while (m3.find()) {
			track3Content = m3.group(1);
			
		}
	}

	public String getTrack1Content() {
		 
		return track1Content; 
	}

	public String getTrack2Content() {
		return track2Content;
	}

	public String getTrack3Content() {
		return track3Content;
	}
}
