package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

/**
 * Sign-up through its stages, the one-time codes sent by SMS, and the password reset.
 */
class Registration {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] DETAILS = {"nationality", "address1", "address2", "address3", "email", "mobile1",
            "licence", "cab_number", "tax_renew_date", "ins_renew_date", "cab_name", "cab_model"};

    static JSONObject call(Backend backend, String name, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        JSONObject driver = Api.driverById(state, String.valueOf(params.get("userid")));
        switch (name) {
            case "newTempRegistration":
                return newTempRegistration(backend, params);
            case "registerotpverification":
                if (driver == null || !driver.optString("otp").equals(params.get("otpcode"))) {
                    return Api.fail("Invalid verification code");
                }
                driver.remove("otp");
                return Api.ok(new JSONObject());
            case "resendregisterotp":
                if (driver == null) {
                    return Api.fail("Unknown registration");
                }
                sendCode(backend, driver);
                return Api.ok(new JSONObject());
            case "get_temporary_details":
                return temporaryDetails(Api.driverById(state, String.valueOf(params.get("user_id"))));
            case "cab_type":
                return Api.ok(state.getJSONArray("cab_types"));
            case "driver_register":
                return register(state, driver, params);
            case "registrationImgUpload":
                return upload(state, params);
            case "otpVerificationForgottenPassword":
                driver = backend.driver(String.valueOf(params.get("username")));
                if (driver == null) {
                    return Api.fail("Invalid username");
                }
                sendCode(backend, driver);
                return Api.ok(new JSONObject());
            default:
                driver = backend.driver(String.valueOf(params.get("username")));
                if (driver == null || !driver.has("otp") || !driver.getString("otp").equals(params.get("otp"))) {
                    return Api.fail("Invalid verification code");
                }
                driver.remove("otp");
                driver.put("password", params.get("pasword"));
                return Api.ok(new JSONObject());
        }
    }

    private static void sendCode(Backend backend, JSONObject driver) throws JSONException {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        driver.put("otp", code);
        backend.sms().put(new JSONObject().put("to", driver.getString("mobile1"))
                .put("text", "Your verification code is " + code));
    }

    private static JSONObject newTempRegistration(Backend backend, Map<String, String> params) throws JSONException {
        JSONObject state = backend.state();
        String username = String.valueOf(params.get("username"));
        if (username.isEmpty() || backend.driver(username) != null) {
            return Api.fail("This username is already taken");
        }
        String partner = String.valueOf(params.get("partner_username"));
        if (!partner.isEmpty() && backend.driver(partner) == null) {
            return Api.fail("No driver has the partner username " + partner);
        }
        String referrer = "";
        String referralCode = String.valueOf(params.get("referral_code"));
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length() && !referralCode.isEmpty(); i++) {
            if (drivers.getJSONObject(i).getString("referral_code").equalsIgnoreCase(referralCode)) {
                referrer = drivers.getJSONObject(i).getString("user_id");
            }
        }
        if (!referralCode.isEmpty() && referrer.isEmpty()) {
            return Api.fail("Invalid referral code");
        }
        String id = String.valueOf(drivers.length() + 1);
        JSONObject driver = new JSONObject().put("user_id", id).put("username", username)
                .put("password", params.get("password")).put("first_name", params.get("firstname")).put("last_name", "")
                .put("mobile1", params.get("mobileno")).put("mobile2", "").put("email", "").put("profile_pic", "")
                .put("referral_code", username.toUpperCase() + id).put("referred_by", referrer).put("partner_username", partner)
                .put("cab_seat", 0).put("registration_status", "incomplete").put("stage", 0).put("admin_status", false)
                .put("user_status", "inactive").put("active_status", "yes").put("facebook_id", "").put("google_id", "");
        drivers.put(driver);
        sendCode(backend, driver);
        return Api.ok(new JSONObject().put("id", id));
    }

    private static JSONObject temporaryDetails(JSONObject driver) throws JSONException {
        if (driver == null) {
            return Api.fail("Unknown registration");
        }
        JSONObject data = new JSONObject();
        for (String key : DETAILS) {
            data.put(key, driver.optString(key));
        }
        return Api.ok(data.put("cab_seat", driver.getInt("cab_seat")));
    }

    private static JSONObject upload(JSONObject state, Map<String, String> params) throws JSONException {
        byte[] image;
        try {
            image = Base64.getDecoder().decode(String.valueOf(params.get("image")));
        } catch (IllegalArgumentException e) {
            return Api.fail("The picture could not be read");
        }
        if (image.length == 0) {
            return Api.fail("The picture is empty");
        }
        state.getJSONObject("uploads").put(String.valueOf(params.get("name")),
                new JSONObject().put("type", params.get("type")).put("image", params.get("image")));
        return Api.ok(new JSONObject());
    }

    /**
     * Stage 1 holds the basic details, 2 to 4 the documents, 5 the bank details, after which the
     * registration is complete and waits for the admin's verification.
     */
    private static JSONObject register(JSONObject state, JSONObject driver, Map<String, String> params) throws JSONException {
        if (driver == null || !"incomplete".equals(driver.getString("registration_status"))) {
            return Api.fail("Unknown registration");
        }
        int stage = Integer.parseInt(String.valueOf(params.get("stage")));
        if (stage < 1 || stage > 5 || stage > driver.getInt("stage") + 1) {
            return Api.fail("Complete the earlier registration steps first");
        }
        if (stage == 1) {
            String[] sent = {"nationality", "address1", "address2", "address3", "emailid", "mobile1", "licencenumber",
                    "cabnumber", "taxrenewaldate", "insurancerenewaldate", "cabname", "cabmodel"};
            for (int i = 0; i < sent.length; i++) {
                driver.put(DETAILS[i], params.get(sent[i]));
            }
            driver.put("mobile2", params.get("mobile2")).put("cab_seat", Integer.parseInt(String.valueOf(params.get("cabseat"))));
        } else if (stage < 5) {
            String image = String.valueOf(params.get("image_name"));
            if (!state.getJSONObject("uploads").has(image)) {
                return Api.fail("Upload the picture first");
            }
            String[] keys = {"license_expiry_date", "nbi_clearence_date", "billing_proof"};
            try {
                driver.put(keys[stage - 2], stage == 4 ? image : new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                        .format(new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.US).parse(String.valueOf(params.get("expiry_date")))));
            } catch (java.text.ParseException e) {
                return Api.fail("Choose the expiry date");
            }
        } else {
            for (String key : new String[]{"bank_name", "account_number", "branch_code", "swift_code"}) {
                driver.put(key, params.get(key));
            }
            driver.put("registration_status", "complete");
        }
        driver.put("stage", Math.max(stage, driver.getInt("stage")));
        return Api.ok(new JSONObject());
    }
}
