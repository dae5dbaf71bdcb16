/*
 * Groups the plain data holders for billing responses: every nested type extends
 * ColonyBindResultModel and exposes public fields with no logic. PublicDonaList is the aggregate
 * for a shop listing, bundling DonaInfo products, couponList entries, BillM.PackageInfo packages
 * and a VipStage. ChargeInfo reports a charge and attaches an eventInfo, a VipStage, rewards and a
 * PlanetM.PackageInfo. PackageData pairs a PlanetM package with its PackageStatus, and
 * DonaInfoPack pairs two DonaInfo entries.
 */
package kr.elbeza.minime.service.bill;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.startup.DonaPremiumM;

public class BillM extends ColonyBindResultModel {
	private static final long serialVersionUID = 3608108348507691922L;

	/**
	 * This lowercase class name is also used as a field name in PublicDonaList, so both must
	 * change together when renaming.
	 */
	public static class couponList extends ColonyBindResultModel{
		public String donaCouponNewYn;
		public long donaCouponExpireTime;
		public int donaCouponSeq;
		public int donaCouponId;
		public String donaCouponName;
		public int donaAmount; // 도나량
		public int donaBonusAmount; // 보너스 도나량
		public int donaBonusRate; // 보너스율
		public long donaCouponBuyTime;
		public int donaPremiumRate;		//프리미엄 충전율
		/**
		 * Starts false on each new instance, and nothing in this class sets it.
		 */
		public boolean isCheck = false;
	}
	
	/**
	 * Describes an event item attached to a charge through ChargeInfo.data.
	 */
	public static class eventInfo extends ColonyBindResultModel { // 이벤트 상품
		private static final long serialVersionUID = -8499486494976126716L;
		public String itemtype;
		public int pngchksum;
		public int cbfchksum;
		public String itemkind;
		public String itemname;
		public String eventid;
		public int itemno = 0;
	}

	public static class PgInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -8499486974976126716L;

		public int appid;
		public int pgid;
		public String pgname;
		public String logourl;
		public String initurl;

	}

	public static class PaymentGatewayResult extends ColonyBindResultModel {
		private static final long serialVersionUID = 8585917591161225322L;
		/**
		 * Each PgInfo entry names a payment gateway by pgid and pgname, with its logo and init
		 * URLs.
		 */
		public List<PgInfo> pglist;		
	}

	public static class VerifyPurchaseResult extends ColonyBindResultModel {
		private static final long serialVersionUID = -7319555629019496531L;
		public String signedData;
	}

	public static class RegistChargeInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = 8585918891161225322L;
		public int fail;
		public String xcno;
	}

	public static class PendingInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = 1996425618341738909L;
		public String xcno;
	}

	public static class ChargeInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -1435048984269898016L;
		public int chargeno;
		public int appid;
		public int mid;
		public int donapayamt;
		public int donafreeamt;
		public int premiumrate = 0;		// 현재 충전시 프리미엄이면 라인
		public int ticketcnt = 0;
		public eventInfo data;
		public int chargeresult;
		public VipStage vipstage;
		/**
		 * This is PlanetM.PackageInfo, not the BillM.PackageInfo declared below, and the two types
		 * are not interchangeable.
		 */
		public PlanetM.PackageInfo packageInfo;
		public List<PlanetM.GiveWater.RewardItems> rewardItems;
	}

	public static class DonaPremium extends ColonyBindResultModel {
		private static final long serialVersionUID = 6992925365567199768L;
		public int premiumno;
		public long bannerdelay;
		public long bannershowing;
		public boolean banneron;
	}

	public static class DonaInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -8499486921976126716L;
		public String itemtype;
		public String donaname;
		public int donaamt = 0;
		public String googleprice;
		public int bonusamt = 0;
		public int bonusrate;
		public int premiumrate = 0;
		public String donavaluekind;
		public String donaicon;
		public int itemno = 0;
		public String productid;
		public int tier = 0;
		public int donaBaseAmount; // 전체 도나량 출력후 도나량 보여줄 계산 pc용
		public double price;	// PC용
		public String productprice; // PC용
		public int appid;
	}

	// 도나패키지
	public static class PackageInfo extends ColonyBindResultModel {
		/**
		 * Defaults to "package" so code reading itemType can tell a package from a DonaInfo, whose
		 * itemtype has no default.
		 */
		public String itemType = "package";	// 패키지인지 판별용
		public int tier = 0;
		public int packageId = 0;
		public String packageName;
		public String productId;
		public String productprice;
		/**
		 * This is a float here, while DonaInfo.price is a double.
		 */
		public float price;	// PC용
		public String benefitText;
		public int donaAmount;
		public int dayCount;
		public int ticketCount;
		public String packageType;
	}

	public static class DonaInfoPack extends ColonyBindResultModel {
		/**
		 * Two DonaInfo entries held side by side, and either may be null.
		 */
		public DonaInfo left;
		public DonaInfo right;
	}

	public static class PackageStatus extends ColonyBindResultModel {
		public String endDate;
		public String endDayName;
		public int remainDayCount;
		public int receiveCount;
		public boolean isUsing;
	}
	
	public static class PackageData extends ColonyBindResultModel {
		/**
		 * Uses PlanetM.PackageInfo, like ChargeInfo, rather than BillM.PackageInfo.
		 */
		public PlanetM.PackageInfo packageInfo;
		public PackageStatus packageStatus;
		public List<PlanetM.GiveWater.RewardItems> rewardItems;
	}
	
	/**
	 * Holds VIP tier state: this month's and last month's stage numbers and charging totals, the
	 * item and benefit lists per stage, and survey flags with their number and URL.
	 */
	public static class VipStage extends ColonyBindResultModel {	// 스테이지
		public int this_month_stage_no;
		public String this_month_stage_name;
		public int last_month_stage_no;		//이번달 지급 우선 참조 //먼저 받을것 없으면 이번달 지급을 받음
		public int last_month_charging;
		public int bef_stage_no;
		public boolean stage_up_yn;
		public int max_stage_no;
		public int this_month_charging;
		public int cur_min_charging;
		public int cur_max_charging;
		public List<VipStageItems> items;
		public List<VipStageBenefits> benefits;
		public boolean release_yn;
		public boolean surveyDoing;
		public boolean surveyDone;
		public boolean surveyPopup;
		public int surveyNo;
		public String surveyURL;
		
		public static class VipStageItems extends ColonyBindResultModel {	// 스테이지 아이템
			private static final long serialVersionUID = -7729273725471436666L;

			public int stage_no;
			public int item_type_no;
			public String itemtype;
			public String itemkind;
			public String itemname;
			public String itemdesc;
			public int itemno;
			public int itemamount;
			public int pngchksum;
			public int cbfchksum;
			public String benefit_type;
		}

		/**
		 * Unlike VipStageItems, this carries only a benefit type, stage, amount and description,
		 * with no item identifiers.
		 */
		public static class VipStageBenefits extends ColonyBindResultModel {	// 스테이지 베네핏
			private static final long serialVersionUID = -7729273725471436666L;

			public String benefit_type;
			public int stage_no;
			public int itemamount;
			public String itemdesc;
		}
	}
	
	public static class PublicDonaList extends ColonyBindResultModel {
		private static final long serialVersionUID = -7729273725471436666L;
		
		public List<DonaInfo> donaList;
		public String premiumText; // 프리미엄 내부 텍스트
		public long premiumleftsec;
		public int premiumrate; // PC용
		/**
		 * Typed as DonaPremiumM from the startup package, not as the DonaPremium class nested
		 * above.
		 */
		public DonaPremiumM donaPremium; // PC용
		public float ratewon;   // PC용
		/**
		 * The field name matches the nested couponList class, which is the type of each element
		 * here.
		 */
		public List<couponList> couponList;
		public String bannerUrl;
		public int category;
		public int couponCount;
		public String donaCouponNewYn;
		public VipStage vipstage;
		/**
		 * Holds BillM.PackageInfo, the shop package type declared in this file, unlike PackageData
		 * and ChargeInfo.
		 */
		public List<PackageInfo> packageList;
		public boolean success;
	}
}
