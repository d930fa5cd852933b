/*
 * Builds the DataInfo for the paycard dialog from a PaycardInfoDao. The card summary group comes
 * first, then one group for each card user whose status is OK. The title depends on the card's
 * status. Instances come only from create, and each build call starts a new list.
 */
package hr.selsano.post.client.util.paycardinfo;

import hr.selsano.post.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaycardInfoBuilder {
	
	private PaycardInfoDao cardData;
	
	public static PaycardInfoBuilder create(PaycardInfoDao cardData) {
		return new PaycardInfoBuilder(cardData);
	}

	private PaycardInfoBuilder(PaycardInfoDao cardData) {
		this.cardData = cardData;
	}
	
	public DataInfo build() {
		List<InfoDataGroup> infoDataGroupList = createMishPaycardData();
		
		// getKorisniciPaycarda lists guest, address, agency and opera in that order and gives null
		// for any that are absent, so null entries are skipped. The list order is also the order
		// of the groups in the dialog.
		for(Korisnik korisnik : cardData.getKorisniciPaycarda()) {
			if(korisnik != null && korisnik.getStatus().equalsIgnoreCase("OK")) 
				infoDataGroupList.add(korisnik.getBuiltItem());
		}
				
		return new DataInfo(getDialogTitle(), infoDataGroupList);
	}
	
	private String getDialogTitle() {
		String title = "";
		
		// When the status is "NOTFOUND", in any case, the title is the fixed text "Opera paycard".
		// Otherwise the card builds the title from its total and type.
		title = cardData.getStatus().equalsIgnoreCase("NOTFOUND") ? "Opera paycard" : cardData.getDialogTitle();
				
		return title;
	}

	private List<InfoDataGroup> createMishPaycardData() {	
		List<InfoDataGroup> infoDataGroupList = new ArrayList<InfoDataGroup>();
		// A NOTFOUND card gets no summary group. The list is still a mutable ArrayList, so build
		// can append user groups, such as the Opera one, after it.
		if(cardData.getStatus().equalsIgnoreCase("NOTFOUND")) return infoDataGroupList;
		
		InfoDataItem infoDataItem1 = 
				new InfoDataItem(R.string.paycard_info_label_costumer, cardData.getKorisnikName());
		InfoDataItem infoDataItem2 = 
				new InfoDataItem(R.string.paycard_info_label_discount, DataInfo.getFormatedValue(cardData.getDiscount()));
		InfoDataItem infoDataItem3 = 
				new InfoDataItem(R.string.paycard_info_label_pricelist_1, DataInfo.getFormatedValue(cardData.getPricelist1()));
		InfoDataItem infoDataItem4 = 
				new InfoDataItem(R.string.paycard_info_label_pricelist_2, DataInfo.getFormatedValue(cardData.getPricelist2()));

		
		InfoDataGroup infoDataGroup = new InfoDataGroup();
		infoDataGroup.setTitle(
				InfoDataGroupTitle.create(
						R.string.paycard_info_title)
				);
		infoDataGroup.setData(
				Arrays.asList(infoDataItem1, infoDataItem2, infoDataItem3, infoDataItem4)
				);
		
		infoDataGroupList.add(infoDataGroup);
		
		return infoDataGroupList;
	}
}
