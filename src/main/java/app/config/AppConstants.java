/*
 * Shared string constants, held as interface fields that Java makes implicitly public, static and
 * final: web page addresses on one site, two bare host names, a store listing link, and plain key
 * and action names.
 */
package app.config;

public interface AppConstants {
	String BASE_URL 			= "https://www.foodservice.example/";
	/**
	 * The query string is already part of this constant, so any extra parameters must be appended
	 * with & rather than ?.
	 */
	String JOIN_AGREE_URL 	= "https://www.foodservice.example/member/join/agree.jsp?restFlag=mydish"; // 회원가입 약관
	String LEGAL_URL 			= "https://www.foodservice.example/policy/legal.jsp"; // 법적 고지
	String PRIVACY_URL	 		= "https://www.foodservice.example/policy/privacy.jsp"; // 개인정보 처리방침
	String MARKETING_URL 		= "https://www.foodservice.example/policy/marketing.jsp"; // 마케팅 수신 동의
	String QA_WRITE_URL 		= "https://www.foodservice.example/customer/qaWrite.jsp"; // 문의 작성
	String PLAY_STORE_URL 		= "https://play.google.com/store/apps/details?id=com.example.pickapp";
	String MALL_HOST 		= "mall.example";
	String SHOP_HOST 		= "market.example";
	String HEALTH_INTRO_URL 	= "https://health.example/intro/intro_health_native.html";
	String ANDROID_INTRO_URL 	= "https://health.example/intro/intro_android.html";
	/**
	 * From here on the values are bare identifiers rather than addresses, so code that compares
	 * against them must use exactly this spelling.
	 */
	String FINISH_ACTION		= "finish";
	String DIALOG_CANCEL_ACTION	= "dialog_cancel";
	String PUSH_CHANNEL 				= "pushch";
	String PUSH_TOKEN_KEY 			= "push_token";
	String TRUE_VALUE 				= "true";
	String TITLE_KEY 				= "title";
	String CONTENT_KEY 				= "content";
	String NOTI_POPUP_KEY 			= "noti_popup";
}
