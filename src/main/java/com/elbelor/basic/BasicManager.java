/*
 * Keeps the app's local lookup tables (sex, marital status, education, car, house, industry,
 * strings, config and the rest) in step with the server endpoint formed from the plugin URL plus
 * "basic". Each getXxxFromWeb method sends one GET naming a type and, for many tables, the newest
 * time stored locally. It reads a BlJSON reply in which every column arrives as one string joined
 * by MARK, deletes the local ids that Utils.getDeletedID picks out against the reply's all_ids,
 * builds model rows from the parallel column arrays and passes them to that table's DAO singleton.
 * getBasicData covers 26 tables in one POST and applies each through a private setXxx helper.
 * getBaseData runs the per-table fetches in a fixed order on a background pool, and
 * isPlateOpenLock reads one stored config row.
 */
package com.elbelor.basic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbelor.basic.dao.AppStrDAO;
import com.elbelor.basic.dao.BasicConfigDAO;
import com.elbelor.basic.dao.BlLevelDAO;
import com.elbelor.basic.dao.CarDAO;
import com.elbelor.basic.dao.CharacterDAO;
import com.elbelor.basic.dao.CompanySizeDAO;
import com.elbelor.basic.dao.CompanyTypeDAO;
import com.elbelor.basic.dao.ConstellationDAO;
import com.elbelor.basic.dao.CountryDAO;
import com.elbelor.basic.dao.DrinkDAO;
import com.elbelor.basic.dao.EducationDAO;
import com.elbelor.basic.dao.ExperienceDAO;
import com.elbelor.basic.dao.FunctionDAO;
import com.elbelor.basic.dao.HaveChildrenDAO;
import com.elbelor.basic.dao.HouseDAO;
import com.elbelor.basic.dao.HouseWordDAO;
import com.elbelor.basic.dao.HowMaritalDAO;
import com.elbelor.basic.dao.IndustryDAO;
import com.elbelor.basic.dao.MaritalDAO;
import com.elbelor.basic.dao.MonthlyDAO;
import com.elbelor.basic.dao.MovieDAO;
import com.elbelor.basic.dao.MusicDAO;
import com.elbelor.basic.dao.NationDAO;
import com.elbelor.basic.dao.PetDAO;
import com.elbelor.basic.dao.ProfessionDAO;
import com.elbelor.basic.dao.SexDAO;
import com.elbelor.basic.dao.ShapeDAO;
import com.elbelor.basic.dao.SmokeDAO;
import com.elbelor.basic.dao.SportDAO;
import com.elbelor.basic.dao.TemperDAO;
import com.elbelor.basic.dao.VideoTypeDAO;
import com.elbelor.basic.dao.WantChildrenDAO;
import com.elbelor.basic.model.AppStr;
import com.elbelor.basic.model.BasicConfig;
import com.elbelor.basic.model.BlLevel;
import com.elbelor.basic.model.Car;
import com.elbelor.basic.model.CompanySize;
import com.elbelor.basic.model.CompanyType;
import com.elbelor.basic.model.Constellation;
import com.elbelor.basic.model.Country;
import com.elbelor.basic.model.Drink;
import com.elbelor.basic.model.Education;
import com.elbelor.basic.model.Experience;
import com.elbelor.basic.model.Function;
import com.elbelor.basic.model.HaveChildren;
import com.elbelor.basic.model.House;
import com.elbelor.basic.model.HouseWord;
import com.elbelor.basic.model.HowMarital;
import com.elbelor.basic.model.Industry;
import com.elbelor.basic.model.Marital;
import com.elbelor.basic.model.Monthly;
import com.elbelor.basic.model.Movie;
import com.elbelor.basic.model.Music;
import com.elbelor.basic.model.Nation;
import com.elbelor.basic.model.Pet;
import com.elbelor.basic.model.Profession;
import com.elbelor.basic.model.Sex;
import com.elbelor.basic.model.Shape;
import com.elbelor.basic.model.Smoke;
import com.elbelor.basic.model.Sport;
import com.elbelor.basic.model.Temper;
import com.elbelor.basic.model.VideoType;
import com.elbelor.basic.model.WantChildren;
import com.elbelor.bljson.BlJSON;
import com.elbelor.http.HttpRequest;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import static com.elbelor.Const.Const.MARK;

/**
 * Has no instance fields: each sync method works only from the server reply and the per-table DAO
 * singletons, which hold all the state these methods read and change.
 */
public class BasicManager {
	/**
	 * Set the first time getInstance runs and never cleared, so one manager serves the rest of the
	 * process.
	 */
	private static BasicManager BLCOMM_MANAGER;

	/**
	 * Private, so getInstance is the only way to obtain a manager.
	 */
	private BasicManager() {

	}

	/**
	 * Creates the manager on the first call and returns that same object on every later call. The
	 * object has no state of its own, so callers may fetch it again instead of keeping a
	 * reference.
	 */
	public static BasicManager getInstance() {
		if (BLCOMM_MANAGER == null)
			BLCOMM_MANAGER = new BasicManager();
		return BLCOMM_MANAGER;
	}

	// 从远程服务器获取公共等级表的数据
	public void getBlLevelFromWeb() {
		// Fetches the whole level table with type=level. It sends no last_time, so nothing about
		// the local copy reaches the server. An empty or failed reply returns before any local row
		// is touched.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=level";

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		// Nothing changes unless result is exactly "true". On that path the local level table is
		// cleared first, so this is a full replace, and a reply whose ids is empty leaves the
		// table empty rather than keeping the old rows.
		if (blJSON.getString("result").equals("true")) {
			BlLevelDAO.getInstance().removeAll();
			// The emptiness check matters because String.split on empty text returns one empty
			// element, and Integer.parseInt would reject it with NumberFormatException.
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				// ids, level_zh_s and level_en_s are parallel: element i of each describes the
				// same level. A name list shorter than ids throws ArrayIndexOutOfBoundsException
				// inside the loop, after removeAll has already run.
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] level_zhArr = blJSON.getString("level_zh_s")
						.split(MARK);
				String[] level_enArr = blJSON.getString("level_en_s")
						.split(MARK);
				// split drops trailing empty strings, so idArr is empty only when the ids text
				// holds nothing but separator matches; then no row is built or saved.
				if (idArr.length > 0) {
					List<BlLevel> levels = new ArrayList<BlLevel>();
					for (int i = 0; i < idArr.length; i++) {
						BlLevel blLevel = new BlLevel();
						// With ids split into ["3", "7"] and level_zh_s into ["A", "B"], the first
						// BlLevel gets id 3 and Chinese text A, and the second gets id 7 and text
						// B.
						blLevel.setLevel_id(Integer.parseInt(idArr[i]));
						blLevel.setLevel_zh(level_zhArr[i]);
						blLevel.setLevel_en(level_enArr[i]);
						levels.add(blLevel);
					}
					// The rows are saved in one call after the loop, so a bad id anywhere in the
					// reply stores none of them.
					BlLevelDAO.getInstance().save(levels);
				}
			}
		}
	}

	// 从远程服务器获取公共视频类型表的数据
	public void getVideoTypeFromWeb() {
		// Same full-replace flow as the level fetch, for type=video_type. This is the only fetch
		// that wraps the reply with the two-argument BlJSON constructor, passing true as its
		// second argument.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=video_type";

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		// The result check, the removeAll and the ids emptiness check play the same roles as in
		// the level fetch. A "true" reply with empty ids therefore empties the local video type
		// table.
		BlJSON blJSON = new BlJSON(jsonStr, true);
		if (blJSON.getString("result").equals("true")) {
			VideoTypeDAO.getInstance().removeAll();
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				// Four parallel lists are read: ids, the video_type code, and the Chinese and
				// English type names. Element i of each belongs to one row, so all must split to
				// at least as many elements as ids.
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] videoTypeArr = blJSON.getString("video_type_s").split(
						MARK);
				String[] typeName_zhArr = blJSON.getString("type_name_zh_s")
						.split(MARK);
				String[] typeName_enArr = blJSON.getString("type_name_en_s")
						.split(MARK);
				if (idArr.length > 0) {
					List<VideoType> videoTypes = new ArrayList<VideoType>();
					// Each VideoType takes its id, type code and both names from the same position
					// i, so row order follows the order of the ids list.
					for (int i = 0; i < idArr.length; i++) {
						VideoType blLevel = new VideoType();
						blLevel.setVideoType_id(Integer.parseInt(idArr[i]));
						blLevel.setVideoType(videoTypeArr[i]);
						blLevel.setTypeName_zh(typeName_zhArr[i]);
						blLevel.setTypeName_en(typeName_enArr[i]);
						videoTypes.add(blLevel);
					}
					// All video types go to the DAO in one save after the loop; a parse error on
					// any element leaves the table as removeAll left it.
					VideoTypeDAO.getInstance().save(videoTypes);
				}
			}
		}
	}

	//上传各个表的最近更新时间，获取最新的表数据
	public void getBasicData(){
		// Builds one request object that maps each of the 26 table keys to the newest time its DAO
		// reports, so a single POST tells the server the state of every listed table. The keys
		// here match the response keys read below.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("sex", SexDAO.getInstance().getLastTime());
		jsonObj.put("marital", MaritalDAO.getInstance().getLastTime());
		jsonObj.put("function", FunctionDAO.getInstance().getLastTime());
		jsonObj.put("industry", IndustryDAO.getInstance().getLastTime());
		jsonObj.put("profession", ProfessionDAO.getInstance().getLastTime());
		jsonObj.put("education", EducationDAO.getInstance().getLastTime());
		jsonObj.put("monthly", MonthlyDAO.getInstance().getLastTime());
		jsonObj.put("experience", ExperienceDAO.getInstance().getLastTime());
		jsonObj.put("have_children", HaveChildrenDAO.getInstance().getLastTime());
		jsonObj.put("drink", DrinkDAO.getInstance().getLastTime());
		jsonObj.put("how_marital", HowMaritalDAO.getInstance().getLastTime());
		jsonObj.put("smoke", SmokeDAO.getInstance().getLastTime());
		jsonObj.put("want_children", WantChildrenDAO.getInstance().getLastTime());
		jsonObj.put("house", HouseDAO.getInstance().getLastTime());
		jsonObj.put("car", CarDAO.getInstance().getLastTime());
		jsonObj.put("nation", NationDAO.getInstance().getLastTime());
		jsonObj.put("constellation", ConstellationDAO.getInstance().getLastTime());
		jsonObj.put("character", CharacterDAO.getInstance().getLastTime());
		jsonObj.put("country", CountryDAO.getInstance().getLastTime());
		jsonObj.put("shape", ShapeDAO.getInstance().getLastTime());
		jsonObj.put("sport", SportDAO.getInstance().getLastTime());
		jsonObj.put("movie", MovieDAO.getInstance().getLastTime());
		jsonObj.put("music", MusicDAO.getInstance().getLastTime());
		jsonObj.put("pet", PetDAO.getInstance().getLastTime());
		jsonObj.put("houseword", HouseWordDAO.getInstance().getLastTime());
		jsonObj.put("temper", TemperDAO.getInstance().getLastTime());
		
		// Uses the same basic endpoint as the GET fetches, but selects this bulk path through the
		// action parameter instead of type.
		String url = Utils.getServerPluginUrl() + "basic";
		// The serialised JSON is appended after jsonStr= and posted together with
		// action=getBasicData.
		String params = "action=getBasicData&jsonStr=" + jsonObj.toJSONString();
		String jsonStr = HttpRequest.sendPost(url, params);
		// An empty or failed reply ends the call with no table touched.
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		// A null parse result skips all tables. Otherwise the tables are applied one after another
		// in the order below. Nothing here catches exceptions, so a failure on one table stops the
		// later ones while the earlier ones stay applied.
		JSONObject jsonObject = JSONObject.parseObject(jsonStr);
		if(jsonObject != null){
			// all_ids must be an object holding one separated id string per table under
			// "<key>_all_ids", with every key used below. fastjson's getString returns null for an
			// absent key, and the split on that null would throw.
			JSONObject allIdObj = (JSONObject) jsonObject.get("all_ids");
			//性别信息
			String[] sexAllId = allIdObj.getString("sex_all_ids").split(MARK);
			List<Sex> sexList = JSON.parseArray(jsonObject.getString("sex"), Sex.class);
			setSex(sexAllId, sexList);
			//婚姻状况
			String[] marital_all_id = allIdObj.getString("marital_all_ids").split(MARK);
			List<Marital> maritalList = JSON.parseArray(jsonObject.getString("marital"), Marital.class);
			setMarital(marital_all_id, maritalList);
			//职能
			String[] function_all_id = allIdObj.getString("function_all_ids").split(MARK);
			List<Function> functionList = JSON.parseArray(jsonObject.getString("function"), Function.class);
			setFunction(function_all_id, functionList);
			//所属行业
			String[] industry_all_id = allIdObj.getString("industry_all_ids").split(MARK);
			List<Industry> industryList = JSON.parseArray(jsonObject.getString("industry"), Industry.class);
			setIndustry(industry_all_id, industryList);
			//职业
			String[] profession_all_id = allIdObj.getString("profession_all_ids").split(MARK);
			List<Profession> professionList = JSON.parseArray(jsonObject.getString("profession"), Profession.class);
			setProfession(profession_all_id, professionList);
			//学历
			String[] education_all_id = allIdObj.getString("education_all_ids").split(MARK);
			List<Education> educationList = JSON.parseArray(jsonObject.getString("education"), Education.class);
			setEducation(education_all_id, educationList);
			//月收入
			String[] monthly_all_id = allIdObj.getString("monthly_all_ids").split(MARK);
			List<Monthly> monthlyList = JSON.parseArray(jsonObject.getString("monthly"), Monthly.class);
			setMonthly(monthly_all_id, monthlyList);
			//工作经验
			String[] experience_all_id = allIdObj.getString("experience_all_ids").split(MARK);
			List<Experience> experienceList = JSON.parseArray(jsonObject.getString("experience"), Experience.class);
			setExperience(experience_all_id, experienceList);
			//何时有子女
			String[] have_children_all_id = allIdObj.getString("have_children_all_ids").split(MARK);
			List<HaveChildren> haveChildrenList = JSON.parseArray(jsonObject.getString("have_children"), HaveChildren.class);
			setHaveChildren(have_children_all_id, haveChildrenList);
			//饮酒
			String[] drink_all_id = allIdObj.getString("drink_all_ids").split(MARK);
			List<Drink> drinkList = JSON.parseArray(jsonObject.getString("drink"), Drink.class);
			setDrink(drink_all_id, drinkList);
			//再婚打算
			String[] how_marital_all_id = allIdObj.getString("how_marital_all_ids").split(MARK);
			List<HowMarital> howMaritalList = JSON.parseArray(jsonObject.getString("how_marital"), HowMarital.class);
			setHowMarital(how_marital_all_id, howMaritalList);
			//抽烟
			String[] smoke_all_id = allIdObj.getString("smoke_all_ids").split(MARK);
			List<Smoke> smokeList = JSON.parseArray(jsonObject.getString("smoke"), Smoke.class);
			setSmoke(smoke_all_id, smokeList);
			//打算要子女
			String[] want_children_all_id = allIdObj.getString("want_children_all_ids").split(MARK);
			List<WantChildren> wantChildrenList = JSON.parseArray(jsonObject.getString("want_children"), WantChildren.class);
			setWantChildren(want_children_all_id, wantChildrenList);
			//房产
			String[] house_all_id = allIdObj.getString("house_all_ids").split(MARK);
			List<House> houseList = JSON.parseArray(jsonObject.getString("house"), House.class);
			setHouse(house_all_id, houseList);
			//汽车
			String[] car_all_id = allIdObj.getString("car_all_ids").split(MARK);
			List<Car> carList = JSON.parseArray(jsonObject.getString("car"), Car.class);
			setCar(car_all_id, carList);
			//民族
			String[] nation_all_id = allIdObj.getString("nation_all_ids").split(MARK);
			List<Nation> nationList = JSON.parseArray(jsonObject.getString("nation"), Nation.class);
			setNation(nation_all_id, nationList);
			//星座
			String[] constellation_all_ids = allIdObj.getString("constellation_all_ids").split(MARK);
			List<Constellation> constellationList = JSON.parseArray(jsonObject.getString("constellation"), Constellation.class);
			setConstellation(constellation_all_ids, constellationList);
			//性格
			String[] character_all_ids = allIdObj.getString("character_all_ids").split(MARK);
			// No import is declared for the model Character, and the simple name would resolve to
			// java.lang.Character, so the type is written with its package.
			List<com.elbelor.basic.model.Character> characterList = JSON.parseArray(jsonObject.getString("character"), com.elbelor.basic.model.Character.class);
			setCharacter(character_all_ids, characterList);
			//国籍
			String[] country_all_id = allIdObj.getString("country_all_ids").split(MARK);
			List<Country> countryList = JSON.parseArray(jsonObject.getString("country"), Country.class);
			setCountry(country_all_id, countryList);
			//看重对方的外貌
			String[] shape_all_id = allIdObj.getString("shape_all_ids").split(MARK);
			List<Shape> shapeList = JSON.parseArray(jsonObject.getString("shape"), Shape.class);
			setShape(shape_all_id, shapeList);
			//喜欢的体育活动
			String[] sport_all_id = allIdObj.getString("sport_all_ids").split(MARK);
			List<Sport> sportList = JSON.parseArray(jsonObject.getString("sport"), Sport.class);
			setSport(sport_all_id, sportList);
			//喜欢的电影
			String[] movie_all_id = allIdObj.getString("movie_all_ids").split(MARK);
			List<Movie> movieList = JSON.parseArray(jsonObject.getString("movie"), Movie.class);
			setMovie(movie_all_id, movieList);
			//喜欢的音乐
			String[] music_all_id = allIdObj.getString("music_all_ids").split(MARK);
			List<Music> musicList = JSON.parseArray(jsonObject.getString("music"), Music.class);
			setMusic(music_all_id, musicList);
			//喜欢的宠物
			String[] pet_all_id = allIdObj.getString("pet_all_ids").split(MARK);
			List<Pet> petList = JSON.parseArray(jsonObject.getString("pet"), Pet.class);
			setPet(pet_all_id, petList);
			//关于房子
			String[] houseword_all_id = allIdObj.getString("houseword_all_ids").split(MARK);
			List<HouseWord> houseWordList = JSON.parseArray(jsonObject.getString("houseword"), HouseWord.class);
			setHouseWord(houseword_all_id, houseWordList);
			//脾气
			String[] temper_all_id = allIdObj.getString("temper_all_ids").split(MARK);
			List<Temper> temperList = JSON.parseArray(jsonObject.getString("temper"), Temper.class);
			setTemper(temper_all_id, temperList);
		}
	}
	
	//删除服务器上已不存在的数据，再保存新数据
	private void setBasicConfig(String[] allIds, List<BasicConfig> list) {
		// Applies one table's reply. If the server listed any ids, the ids that Utils.getDeletedID
		// returns from the local center ids and allIds are deleted one by one; if it listed none,
		// the table is wiped. Any new rows are then saved. allIds comes from String.split, which
		// returns one empty element for empty text, so the wipe branch runs only when the text is
		// nothing but separators, for example exactly one.
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(BasicConfigDAO.getInstance().getAllCenterId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				BasicConfigDAO.getInstance().delBasicConfigForConfigId(delIds.get(i));
			}
		}else{
			BasicConfigDAO.getInstance().reMoveAll();
		}
		// This helper alone accepts a null list and skips the save for it. The other helpers call
		// size() and need a list, even an empty one.
		if(list != null){
			BasicConfigDAO.getInstance().save(list);
		}
	}
	//对参数的表进行设置，有相应的数据删除，新增相应的数据
	private void setAppStr(String[] allIds, List<AppStr> list) {
		// The same delete-then-save sync for the app string table, keyed by string id.
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(AppStrDAO.getInstance().getAllAppStrId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				AppStrDAO.getInstance().delAppStrForStrId(delIds.get(i));
			}
		}else{
			AppStrDAO.getInstance().reMoveAll();
		}
		// An empty list saves nothing, so the table keeps only what the deletions left.
		if(list.size() > 0){
			AppStrDAO.getInstance().save(list);
		}
	}
	/**
	 * Called from getBasicData. Deletions run before the save, so rows the reply drops are removed
	 * first and the rows it carries are stored afterwards.
	 */
	private void setSex(String[] allIds, List<Sex> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(SexDAO.getInstance().getAllSexId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				SexDAO.getInstance().delSexForSexId(delIds.get(i));
			}
		}else{
			SexDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			SexDAO.getInstance().save(list);
		}
	}
	/**
	 * Marital rows get the same treatment; each id to delete is passed to delMaritalForMaritalId
	 * as the string taken from the split list.
	 */
	private void setMarital(String[] allIds, List<Marital> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(MaritalDAO.getInstance().getAllMaritalId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				MaritalDAO.getInstance().delMaritalForMaritalId(delIds.get(i));
			}
		}else{
			MaritalDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			MaritalDAO.getInstance().save(list);
		}
	}
	/**
	 * Unlike most helpers, the rows are stored one at a time through add rather than in one save
	 * call, so a failure partway through leaves the earlier functions already stored.
	 */
	private void setFunction(String[] allIds, List<Function> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(FunctionDAO.getInstance().getAllFunctionId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				FunctionDAO.getInstance().delFunctionForFunctionId(delIds.get(i));
			}
		}else{
			FunctionDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			for(int i = 0; i < list.size(); i++){
				FunctionDAO.getInstance().add(list.get(i));
			}
		}
	}
	/**
	 * Industry sync: ids are deleted through delIndustryForIndustryId, then the whole list is
	 * stored in one save call.
	 */
	private void setIndustry(String[] allIds, List<Industry> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(IndustryDAO.getInstance().getAllIndustryId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				IndustryDAO.getInstance().delIndustryForIndustryId(delIds.get(i));
			}
		}else{
			IndustryDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			IndustryDAO.getInstance().save(list);
		}
	}
	/**
	 * Profession sync with the same order. The pid, mid and sid values stored here come from
	 * fastjson's mapping of the reply, not from separate id lists.
	 */
	private void setProfession(String[] allIds, List<Profession> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(ProfessionDAO.getInstance().getAllProfessionId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				ProfessionDAO.getInstance().delProfessionForProfessionId(delIds.get(i));
			}
		}else{
			ProfessionDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			ProfessionDAO.getInstance().save(list);
		}
	}
	/**
	 * Education sync. The wipe branch here empties the table just as the "no" result does in
	 * getEducationFromWeb.
	 */
	private void setEducation(String[] allIds, List<Education> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(EducationDAO.getInstance().getAllEducationId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				EducationDAO.getInstance().delEducationForEducationId(delIds.get(i));
			}
		}else{
			EducationDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			EducationDAO.getInstance().save(list);
		}
	}
	/**
	 * Monthly income sync. Deletions go through delMonthlyForMonthlyId, one id per call, before
	 * the single save.
	 */
	private void setMonthly(String[] allIds, List<Monthly> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(MonthlyDAO.getInstance().getAllMonthlyId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				MonthlyDAO.getInstance().delMonthlyForMonthlyId(delIds.get(i));
			}
		}else{
			MonthlyDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			MonthlyDAO.getInstance().save(list);
		}
	}
	/**
	 * Experience sync, following the same pattern of deletions before one save.
	 */
	private void setExperience(String[] allIds, List<Experience> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(ExperienceDAO.getInstance().getAllExperienceId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				ExperienceDAO.getInstance().delExperienceForExperienceId(delIds.get(i));
			}
		}else{
			ExperienceDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			ExperienceDAO.getInstance().save(list);
		}
	}
	/**
	 * Drink sync. An empty row list after the deletions leaves only the rows the server still
	 * lists.
	 */
	private void setDrink(String[] allIds, List<Drink> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(DrinkDAO.getInstance().getAllDrinkId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				DrinkDAO.getInstance().delDrinkForDrinkId(delIds.get(i));
			}
		}else{
			DrinkDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			DrinkDAO.getInstance().save(list);
		}
	}
	/**
	 * Have-children sync; this DAO names its lookups ChildRen, as in getAllChildRenId and
	 * delChildRenForChildRenId.
	 */
	private void setHaveChildren(String[] allIds, List<HaveChildren> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(HaveChildrenDAO.getInstance().getAllChildRenId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				HaveChildrenDAO.getInstance().delChildRenForChildRenId(delIds.get(i));
			}
		}else{
			HaveChildrenDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			HaveChildrenDAO.getInstance().save(list);
		}
	}
	/**
	 * Sync for the how-marital table, using the same delete-then-save order.
	 */
	private void setHowMarital(String[] allIds, List<HowMarital> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(HowMaritalDAO.getInstance().getAllHowMaritalId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				HowMaritalDAO.getInstance().delHowMaritalForHowMaritalId(delIds.get(i));
			}
		}else{
			HowMaritalDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			HowMaritalDAO.getInstance().save(list);
		}
	}
	/**
	 * Smoke sync. This path has no row-1 check like the one in getSmokeFromWeb, because the reply
	 * already reflects the last times uploaded in getBasicData.
	 */
	private void setSmoke(String[] allIds, List<Smoke> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(SmokeDAO.getInstance().getAllSmokeId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				SmokeDAO.getInstance().delSmokeForSmokeId(delIds.get(i));
			}
		}else{
			SmokeDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			SmokeDAO.getInstance().save(list);
		}
	}
	/**
	 * Want-children sync, deleting by string id and then saving the list.
	 */
	private void setWantChildren(String[] allIds, List<WantChildren> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(WantChildrenDAO.getInstance().getAllWantChildrenId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				WantChildrenDAO.getInstance().delWantChildrenForWantChildrenId(delIds.get(i));
			}
		}else{
			WantChildrenDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			WantChildrenDAO.getInstance().save(list);
		}
	}
	/**
	 * House sync, used by getBasicData. getHouseFromWeb performs the same deletions inline.
	 */
	private void setHouse(String[] allIds, List<House> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(HouseDAO.getInstance().getAllHouseId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				HouseDAO.getInstance().delHouseForHouseId(delIds.get(i));
			}
		}else{
			HouseDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			HouseDAO.getInstance().save(list);
		}
	}
	/**
	 * Car sync. Deletions use the same DAO calls as getCarFromWeb, but here an empty id list wipes
	 * the table.
	 */
	private void setCar(String[] allIds, List<Car> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(CarDAO.getInstance().getAllCarId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				CarDAO.getInstance().delCarForCarId(delIds.get(i));
			}
		}else{
			CarDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			CarDAO.getInstance().save(list);
		}
	}
	/**
	 * Nation sync, following the same order.
	 */
	private void setNation(String[] allIds, List<Nation> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(NationDAO.getInstance().getAllNationId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				NationDAO.getInstance().delNationForNationId(delIds.get(i));
			}
		}else{
			NationDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			NationDAO.getInstance().save(list);
		}
	}
	/**
	 * Constellation sync, following the same order.
	 */
	private void setConstellation(String[] allIds, List<Constellation> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(ConstellationDAO.getInstance().getAllConstellationId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				ConstellationDAO.getInstance().delConstellationForConstellationId(delIds.get(i));
			}
		}else{
			ConstellationDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			ConstellationDAO.getInstance().save(list);
		}
	}
	@SuppressWarnings("unused")
	private void setCompanySize(String[] allIds, List<CompanySize> list) {
		// Company size sync. Deletions go through delSizeForSizeId, whose name differs from the
		// table name.
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(CompanySizeDAO.getInstance().getAllCompanySizeId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				CompanySizeDAO.getInstance().delSizeForSizeId(delIds.get(i));
			}
		}else{
			CompanySizeDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			CompanySizeDAO.getInstance().save(list);
		}
	}
	@SuppressWarnings("unused")
	private void setCompanyType(String[] allIds, List<CompanyType> list) {
		// Company type sync. The list is stored through add with the whole list, matching
		// getCompanyTypeFromWeb, rather than through save.
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(CompanyTypeDAO.getInstance().getAllCompanyTypeId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				CompanyTypeDAO.getInstance().delTypeForTypeId(delIds.get(i));
			}
		}else{
			CompanyTypeDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			CompanyTypeDAO.getInstance().add(list);
		}
	}
	/**
	 * Character sync, typed with the package-qualified model class for the reason given in
	 * getBasicData.
	 */
	private void setCharacter(String[] allIds, List<com.elbelor.basic.model.Character> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(CharacterDAO.getInstance().getAllCharacterId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				CharacterDAO.getInstance().delCharacterForCharacterId(delIds.get(i));
			}
		}else{
			CharacterDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			CharacterDAO.getInstance().save(list);
		}
	}
	/**
	 * Country sync, following the same order.
	 */
	private void setCountry(String[] allIds, List<Country> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(CountryDAO.getInstance().getAllCountryId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				CountryDAO.getInstance().delCountryForCountryId(delIds.get(i));
			}
		}else{
			CountryDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			CountryDAO.getInstance().save(list);
		}
	}
	/**
	 * Shape sync, following the same order.
	 */
	private void setShape(String[] allIds, List<Shape> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(ShapeDAO.getInstance().getAllShapeId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				ShapeDAO.getInstance().delShapeForShapeId(delIds.get(i));
			}
		}else{
			ShapeDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			ShapeDAO.getInstance().save(list);
		}
	}
	/**
	 * Sport sync, following the same order.
	 */
	private void setSport(String[] allIds, List<Sport> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(SportDAO.getInstance().getAllSportId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				SportDAO.getInstance().delSportForSportId(delIds.get(i));
			}
		}else{
			SportDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			SportDAO.getInstance().save(list);
		}
	}
	/**
	 * Movie sync, following the same order.
	 */
	private void setMovie(String[] allIds, List<Movie> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(MovieDAO.getInstance().getAllMovieId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				MovieDAO.getInstance().delMovieForMovieId(delIds.get(i));
			}
		}else{
			MovieDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			MovieDAO.getInstance().save(list);
		}
	}
	/**
	 * Music sync, following the same order.
	 */
	private void setMusic(String[] allIds, List<Music> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(MusicDAO.getInstance().getAllMusicId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				MusicDAO.getInstance().delMusicForMusicId(delIds.get(i));
			}
		}else{
			MusicDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			MusicDAO.getInstance().save(list);
		}
	}
	/**
	 * Pet sync, following the same order.
	 */
	private void setPet(String[] allIds, List<Pet> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(PetDAO.getInstance().getAllPetId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				PetDAO.getInstance().delPetForPetId(delIds.get(i));
			}
		}else{
			PetDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			PetDAO.getInstance().save(list);
		}
	}
	/**
	 * House-word sync, following the same order.
	 */
	private void setHouseWord(String[] allIds, List<HouseWord> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(HouseWordDAO.getInstance().getAllHouseWordId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				HouseWordDAO.getInstance().delHouseWordForHouseWordId(delIds.get(i));
			}
		}else{
			HouseWordDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			HouseWordDAO.getInstance().save(list);
		}
	}
	/**
	 * Temper sync, following the same order.
	 */
	private void setTemper(String[] allIds, List<Temper> list) {
		if(allIds.length > 0){
			List<String> delIds = Utils.getDeletedID(TemperDAO.getInstance().getAllTemperId(), allIds);
			for(int i = 0; i < delIds.size(); i++){
				TemperDAO.getInstance().delTemperForTemperId(delIds.get(i));
			}
		}else{
			TemperDAO.getInstance().reMoveAll();
		}
		if(list.size() > 0){
			TemperDAO.getInstance().save(list);
		}
	}
	
	//从远程服务器获取公共车辆表的数据
	public void getCarFromWeb() {
		// Syncs the car table. last_time is sent as a literal 0 rather than the DAO's newest time,
		// so each call asks for the complete list. With result "true", local ids are pruned
		// against all_ids and the rows under ids are saved; with "no", the table is wiped; any
		// other result changes nothing.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=car&last_time=" + 0;

		String jsonStr = HttpRequest.sendGet(url, params);

		// An empty or failed GET returns here, leaving the local car rows exactly as they were.
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			// Deletions are driven by all_ids and saves by ids. A reply that lists every id but
			// carries only some rows therefore removes nothing the server still lists.
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			// If all_ids splits to nothing, no deletion happens here, unlike the setXxx helpers,
			// which wipe the table in that case.
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(CarDAO.getInstance().getAllCarId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					CarDAO.getInstance().delCarForCarId(delIds.get(i));
				}
			}
			// ids is checked for emptiness first because splitting empty text yields one empty
			// element, which parseInt would reject.
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				// The five lists are parallel: element i of each belongs to the same car. Each
				// must split to at least as many elements as ids, or the loop throws
				// ArrayIndexOutOfBoundsException before the save.
				String[] car_zh_s = blJSON.getString("car_zh_s").split(MARK);
				String[] car_en_s = blJSON.getString("car_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Car> cars = new ArrayList<Car>();
					for (int i = 0; i < idArr.length; i++) {
						Car car = new Car();
						// With ids split into ["4", "9"] and car_en_s into ["A", "B"], the first
						// Car gets id 4 and English text A, and the second gets id 9 and text B.
						// Times are kept as the strings received.
						car.setCar_id(Integer.parseInt(idArr[i]));//id
						car.setCar_zh(car_zh_s[i]);//汉语
						car.setCar_en(car_en_s[i]);//英语
						car.setCreate_time(create_times[i]);//创建时间
						car.setEdit_time(edit_times[i]);//最后编辑时间
						cars.add(car);
					}
					// The cars are saved in one call after the loop, so a parse error on any
					// element stores none of them, though the deletions above have already run.
					CarDAO.getInstance().save(cars);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			// A result of "no" clears every local car row, whatever all_ids would have said.
			CarDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共房产表的数据
	public void getHouseFromWeb() {
		// Same flow as the car fetch, except that last_time comes from HouseDAO. The request
		// therefore reflects how current the stored houses are, while deletions still follow the
		// full all_ids list.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = HouseDAO.getInstance().getLastTime();
		String params = "type=house&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		// Only "true" and "no" are acted on. Any other result, or a reply whose result is neither,
		// leaves the house table untouched.
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(HouseDAO.getInstance().getAllHouseId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					HouseDAO.getInstance().delHouseForHouseId(delIds.get(i));
				}
			}
			// House rows are built from five parallel lists exactly as cars are, then saved
			// together.
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] house_zh_s = blJSON.getString("house_zh_s").split(MARK);
				String[] house_en_s = blJSON.getString("house_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<House> houses = new ArrayList<House>();
					for (int i = 0; i < idArr.length; i++) {
						House house = new House();
						house.setHouse_id(Integer.parseInt(idArr[i]));//id
						house.setHouse_zh(house_zh_s[i]);//汉语
						house.setHouse_en(house_en_s[i]);//英语
						house.setCreate_time(create_times[i]);//创建时间
						house.setEdit_time(edit_times[i]);//最后编辑时间
						houses.add(house);
					}
					HouseDAO.getInstance().save(houses);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			HouseDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共月收入表的数据
	public void getMonthlyFromWeb() {
		// Full-list fetch for monthly income bands with last_time 0. Deletion and parsing follow
		// the car fetch, so a "true" reply with an empty ids saves nothing but still prunes
		// against all_ids.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=monthly&last_time=" + 0;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(MonthlyDAO.getInstance().getAllMonthlyId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					MonthlyDAO.getInstance().delMonthlyForMonthlyId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				// Element i of the Chinese, English and time lists belongs to id i; a shorter list
				// aborts the whole batch before the save.
				String[] monthly_zh_s = blJSON.getString("monthly_zh_s").split(MARK);
				String[] monthly_en_s = blJSON.getString("monthly_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Monthly> blLevels = new ArrayList<Monthly>();
					for (int i = 0; i < idArr.length; i++) {
						Monthly monthly = new Monthly();
						monthly.setMonthly_id(Integer.parseInt(idArr[i]));//id
						monthly.setMonthly_zh(monthly_zh_s[i]);//汉语
						monthly.setMonthly_en(monthly_en_s[i]);//英语
						monthly.setCreate_time(create_times[i]);//创建时间
						monthly.setEdit_time(edit_times[i]);//最后编辑时间
						blLevels.add(monthly);
					}
					MonthlyDAO.getInstance().save(blLevels);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			MonthlyDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共字符串表的数据
	public void getAppStrFromWeb() {
		// Syncs the app string table incrementally from AppStrDAO's newest time. getBaseData runs
		// it first, so the other tables sync after the strings.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = AppStrDAO.getInstance().getLastTime();
		String params = "type=str&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(AppStrDAO.getInstance().getAllAppStrId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					AppStrDAO.getInstance().delAppStrForStrId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				// Each string row carries six parallel values, including str_name, so str_name_s
				// must split to as many elements as ids, just like the text and time lists.
				String[] str_name_s = blJSON.getString("str_name_s").split(MARK);
				String[] str_zh_s = blJSON.getString("str_zh_s").split(MARK);
				String[] str_en_s = blJSON.getString("str_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<AppStr> appstrs = new ArrayList<AppStr>();
					for (int i = 0; i < idArr.length; i++) {
						AppStr appStr = new AppStr();
						// Given ids ["12"] and str_name_s ["title"], the single AppStr has id 12
						// and name title, with its Chinese and English text taken from position 0
						// of their lists.
						appStr.setStr_id(Integer.parseInt(idArr[i]));//id
						appStr.setStr_name(str_name_s[i]);//程序上用的变量名
						appStr.setStr_zh(str_zh_s[i]);//汉语
						appStr.setStr_en(str_en_s[i]);//英语
						appStr.setCreate_time(create_times[i]);//创建时间
						appStr.setEdit_time(edit_times[i]);//最后编辑时间
						appstrs.add(appStr);
					}
					AppStrDAO.getInstance().save(appstrs);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			AppStrDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共性别表的数据
	public void getSexFromWeb() {
		// Incremental sex fetch from SexDAO's newest time. all_ids still lists every id the server
		// keeps, so the deletions cover the whole table even when ids carries only changed rows.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = SexDAO.getInstance().getLastTime();
		String params = "type=sex&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(SexDAO.getInstance().getAllSexId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					SexDAO.getInstance().delSexForSexId(delIds.get(i));
				}
			}
			// With empty ids the method stops after the deletions, which is the usual outcome when
			// nothing changed since last_time.
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] sex_zh_s = blJSON.getString("sex_zh_s").split(MARK);
				String[] sex_en_s = blJSON.getString("sex_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Sex> sexs = new ArrayList<Sex>();
					for (int i = 0; i < idArr.length; i++) {
						Sex sex = new Sex();
						sex.setSex_id(Integer.parseInt(idArr[i]));//id
						sex.setSex_zh(sex_zh_s[i]);//汉语
						sex.setSex_en(sex_en_s[i]);//英语
						sex.setCreate_time(create_times[i]);//创建时间
						sex.setEdit_time(edit_times[i]);//最后编辑时间
						sexs.add(sex);
					}
					SexDAO.getInstance().save(sexs);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			SexDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共看重的外貌表的数据
	public void getShapeFromWeb() {
		// Full-list fetch with last_time 0. Shape rows are filled through public fields rather
		// than setters; the values and their order match the setter-based fetches.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=shape&last_time=" + 0;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		// The result handling is the same as in the car fetch: "true" prunes and saves, "no"
		// wipes, and anything else is ignored.
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(ShapeDAO.getInstance().getAllShapeId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					ShapeDAO.getInstance().delShapeForShapeId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] shape_zh_s = blJSON.getString("shape_zh_s").split(MARK);
				String[] shape_en_s = blJSON.getString("shape_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Shape> shapes = new ArrayList<Shape>();
					for (int i = 0; i < idArr.length; i++) {
						Shape shape = new Shape();
						shape.shape_id = Integer.parseInt(idArr[i]);//id
						shape.shape_zh = shape_zh_s[i];//汉语
						shape.shape_en = shape_en_s[i];//英语
						shape.create_time = create_times[i];//创建时间
						shape.edit_time = edit_times[i];//最后编辑时间
						shapes.add(shape);
					}
					ShapeDAO.getInstance().save(shapes);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			ShapeDAO.getInstance().reMoveAll();
		}
	}
	
	//从远程服务器获取公共性格表的数据
	public void getCharacterFromWeb() {
		// Incremental character fetch from CharacterDAO's newest time. The model class is
		// package-qualified for the same java.lang.Character reason as in getBasicData, and its
		// fields are set directly.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = CharacterDAO.getInstance().getLastTime();
		String params = "type=character&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(CharacterDAO.getInstance().getAllCharacterId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					CharacterDAO.getInstance().delCharacterForCharacterId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] character_zh_s = blJSON.getString("character_zh_s").split(MARK);
				String[] character_en_s = blJSON.getString("character_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<com.elbelor.basic.model.Character> characters = new ArrayList<com.elbelor.basic.model.Character>();
					for (int i = 0; i < idArr.length; i++) {
						com.elbelor.basic.model.Character character = new com.elbelor.basic.model.Character();
						// For ids ["2"] and character_zh_s ["X"], the one Character has
						// character_id 2 and character_zh X; the English text and both times come
						// from index 0 of their lists.
						character.character_id = Integer.parseInt(idArr[i]);//id
						character.character_zh = character_zh_s[i];//汉语
						character.character_en = character_en_s[i];//英语
						character.create_time = create_times[i];//创建时间
						character.edit_time = edit_times[i];//最后编辑时间
						characters.add(character);
					}
					CharacterDAO.getInstance().save(characters);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			CharacterDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共体育表的数据
	public void getSportFromWeb() {
		// Full-list sport fetch with last_time 0, with fields set directly as in the shape fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=sport&last_time=" + 0;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(SportDAO.getInstance().getAllSportId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					SportDAO.getInstance().delSportForSportId(delIds.get(i));
				}
			}
			// A "true" reply with empty ids only prunes; it neither clears nor refills the
			// remaining sport rows.
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] sport_zh_s = blJSON.getString("sport_zh_s").split(MARK);
				String[] sport_en_s = blJSON.getString("sport_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Sport> sports = new ArrayList<Sport>();
					for (int i = 0; i < idArr.length; i++) {
						Sport sport = new Sport();
						sport.sport_id = Integer.parseInt(idArr[i]);//id
						sport.sport_zh = sport_zh_s[i];//汉语
						sport.sport_en = sport_en_s[i];//英语
						sport.create_time = create_times[i];//创建时间
						sport.edit_time = edit_times[i];//最后编辑时间
						sports.add(sport);
					}
					SportDAO.getInstance().save(sports);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			SportDAO.getInstance().reMoveAll();
		}
	}
	
	//从远程服务器获取公共国籍表的数据
	public void getCountryFromWeb() {
		// Incremental country fetch. Fields are set directly; deletion, parsing and the "no" wipe
		// match the other fetches.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = CountryDAO.getInstance().getLastTime();
		String params = "type=country&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(CountryDAO.getInstance().getAllCountryId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					CountryDAO.getInstance().delCountryForCountryId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] country_zh_s = blJSON.getString("country_zh_s").split(MARK);
				String[] country_en_s = blJSON.getString("country_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Country> countrys = new ArrayList<Country>();
					for (int i = 0; i < idArr.length; i++) {
						Country country = new Country();
						country.country_id = Integer.parseInt(idArr[i]);//id
						country.country_zh = country_zh_s[i];//汉语
						country.country_en = country_en_s[i];//英语
						country.create_time = create_times[i];//创建时间
						country.edit_time = edit_times[i];//最后编辑时间
						countrys.add(country);
					}
					CountryDAO.getInstance().save(countrys);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			CountryDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共所属行业表的数据
	public void getIndustryFromWeb() {
		// Incremental industry fetch. Each row has seven parallel values, two of them numeric:
		// pids and sids are parsed with parseInt like ids, so those lists must hold numbers too.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = IndustryDAO.getInstance().getLastTime();
		String params = "type=industry&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(IndustryDAO.getInstance().getAllIndustryId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					IndustryDAO.getInstance().delIndustryForIndustryId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] pid_s = blJSON.getString("pids").split(MARK);
				String[] sid_s = blJSON.getString("sids").split(MARK);
				String[] industry_zh_s = blJSON.getString("industry_zh_s").split(MARK);
				String[] industry_en_s = blJSON.getString("industry_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Industry> industrys = new ArrayList<Industry>();
					for (int i = 0; i < idArr.length; i++) {
						Industry industry = new Industry();
						industry.setIndustry_id(Integer.parseInt(idArr[i]));//id
						// For element i, pids "0" and sids "5" give parent id 0 and sibling id 5.
						// A non-numeric entry in either list throws NumberFormatException and
						// nothing from this reply is saved.
						industry.setIndustry_pid(Integer.parseInt(pid_s[i]));//父级id
						industry.setIndustry_sid(Integer.parseInt(sid_s[i]));//同级id
						industry.setIndustry_zh(industry_zh_s[i]);//汉语
						industry.setIndustry_en(industry_en_s[i]);//英语
						industry.setCreate_time(create_times[i]);//创建时间
						industry.setEdit_time(edit_times[i]);//最后编辑时间
						industrys.add(industry);
					}
					IndustryDAO.getInstance().save(industrys);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			IndustryDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共婚姻情况表的数据
	public void getMaritalFromWeb() {
		// Incremental marital fetch; the flow matches the house fetch. The list is named industrys
		// but holds Marital rows.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = MaritalDAO.getInstance().getLastTime();
		String params = "type=marital&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(MaritalDAO.getInstance().getAllMaritalId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					MaritalDAO.getInstance().delMaritalForMaritalId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] marital_zh_s = blJSON.getString("marital_zh_s").split(MARK);
				String[] marital_en_s = blJSON.getString("marital_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Marital> industrys = new ArrayList<Marital>();
					for (int i = 0; i < idArr.length; i++) {
						Marital marital = new Marital();
						marital.setMarital_id(Integer.parseInt(idArr[i]));// id
						marital.setMarital_zh(marital_zh_s[i]);// 汉语
						marital.setMarital_en(marital_en_s[i]);// 英语
						marital.setCreate_time(create_times[i]);// 创建时间
						marital.setEdit_time(edit_times[i]);// 最后编辑时间
						industrys.add(marital);
					}
					MaritalDAO.getInstance().save(industrys);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			MaritalDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共何时有子女 表的数据
	public void getHaveChildRenFromWeb() {
		// Incremental have-children fetch. The reply keys are children_zh_s and children_en_s, not
		// have_children_*, so the type name sent and the column keys read differ.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = HaveChildrenDAO.getInstance().getLastTime();
		String params = "type=have_children&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(HaveChildrenDAO.getInstance().getAllChildRenId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					HaveChildrenDAO.getInstance().delChildRenForChildRenId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] children_zh_s = blJSON.getString("children_zh_s").split(MARK);
				String[] children_en_s = blJSON.getString("children_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<HaveChildren> childrens = new ArrayList<HaveChildren>();
					for (int i = 0; i < idArr.length; i++) {
						HaveChildren children = new HaveChildren();
						children.setChildren_id(Integer.parseInt(idArr[i]));//id
						children.setChildren_zh(children_zh_s[i]);//汉语
						children.setChildren_en(children_en_s[i]);//英语
						children.setCreate_time(create_times[i]);//创建时间
						children.setEdit_time(edit_times[i]);//最后编辑时间
						childrens.add(children);
					}
					HaveChildrenDAO.getInstance().save(childrens);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			HaveChildrenDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取喜欢的饮品 表的数据
	public void getDrinkFromWeb() {
		// Full-list drink fetch with last_time 0; the result handling matches the car fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=drink&last_time=" + 0;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(DrinkDAO.getInstance().getAllDrinkId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					DrinkDAO.getInstance().delDrinkForDrinkId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] drink_zh_s = blJSON.getString("drink_zh_s").split(MARK);
				String[] drink_en_s = blJSON.getString("drink_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Drink> drinks = new ArrayList<Drink>();
					for (int i = 0; i < idArr.length; i++) {
						Drink drink = new Drink();
						drink.setDrink_id(Integer.parseInt(idArr[i]));// id
						drink.setDrink_zh(drink_zh_s[i]);// 汉语
						drink.setDrink_en(drink_en_s[i]);// 英语
						drink.setCreate_time(create_times[i]);// 创建时间
						drink.setEdit_time(edit_times[i]);// 最后编辑时间
						drinks.add(drink);
					}
					DrinkDAO.getInstance().save(drinks);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			DrinkDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取再婚打算表的数据
	public void getHowMaritalFromWeb() {
		// Full-list fetch for the how-marital table with last_time 0. Its column keys,
		// how_marital_zh_s and how_marital_en_s, repeat the type name.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=how_marital&last_time=" + 0;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(HowMaritalDAO.getInstance().getAllHowMaritalId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					HowMaritalDAO.getInstance().delHowMaritalForHowMaritalId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] how_marital_zh_s = blJSON.getString("how_marital_zh_s").split(MARK);
				String[] how_marital_en_s = blJSON.getString("how_marital_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<HowMarital> marital = new ArrayList<HowMarital>();
					for (int i = 0; i < idArr.length; i++) {
						HowMarital howMarital = new HowMarital();
						howMarital.setHow_marital_id(Integer
								.parseInt(idArr[i]));// id
						howMarital.setHow_marital_zh(how_marital_zh_s[i]);// 汉语
						howMarital.setHow_marital_en(how_marital_en_s[i]);// 英语
						howMarital.setCreate_time(create_times[i]);// 创建时间
						howMarital.setEdit_time(edit_times[i]);// 最后编辑时间
						marital.add(howMarital);
					}
					HowMaritalDAO.getInstance().save(marital);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			HowMaritalDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取抽烟表的数据
	public void getSmokeFromWeb() {
		// Incremental smoke fetch. Before the request, row 1 is read to decide whether to ask for
		// everything instead.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = SmokeDAO.getInstance().getLastTime();

		//第一条数据仍是旧数据时，从头重新获取全部数据
		Smoke smoke = SmokeDAO.getInstance().getSmokeForId(1);
		// The decision compares row 1's English field and edit time with fixed strings. Only when
		// both match exactly, character for character, is last_time reset to 0; any other row 1
		// keeps the DAO's time.
		if(smoke.getSmoke_en() != null && smoke.getSmoke_en().equals("不吸烟") && smoke.getEdit_time().equals("1473740539688")){
			lastTime = 0;
		}
		
		String params = "type=smoke&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		// Row handling after the request is the same as for the other tables: prune against
		// all_ids, then save the parsed rows in one call.
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(SmokeDAO.getInstance().getAllSmokeId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					SmokeDAO.getInstance().delSmokeForSmokeId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] smoke_zh_s = blJSON.getString("smoke_zh_s").split(MARK);
				String[] smoke_en_s = blJSON.getString("smoke_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Smoke> smokes = new ArrayList<Smoke>();
					for (int i = 0; i < idArr.length; i++) {
						Smoke s = new Smoke();
						s.setSmoke_id(Integer
								.parseInt(idArr[i]));// id
						s.setSmoke_zh(smoke_zh_s[i]);// 汉语
						s.setSmoke_en(smoke_en_s[i]);// 英语
						s.setCreate_time(create_times[i]);// 创建时间
						s.setEdit_time(edit_times[i]);// 最后编辑时间
						smokes.add(s);
					}
					SmokeDAO.getInstance().save(smokes);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			SmokeDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取打算要几个子女表的数据
	public void getWantChildrenFromWeb() {
		// l and lastTime both start at 0, so whether or not row 1 passes the check, the request
		// always sends last_time=0 and asks for the full list. The row-1 lookup still runs before
		// the GET, so an exception from it ends the call before any network traffic.
		String url = Utils.getServerPluginUrl() + "basic";
		long l = 0;
		long lastTime = 0;

		WantChildren wantChildren = WantChildrenDAO.getInstance().getWantChildrenForId(1);
		// The check compares row 1's English field and edit time with fixed strings. The
		// assignment it guards sets lastTime to the 0 it already holds.
		if(wantChildren.getWantChildren_en() != null && wantChildren.getWantChildren_en().equals("视情况而定") && wantChildren.getEdit_time().equals("1473740539688")){
			lastTime = l;
		}
		
		String params = "type=want_children&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(WantChildrenDAO.getInstance().getAllWantChildrenId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					WantChildrenDAO.getInstance().delWantChildrenForWantChildrenId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				// The column keys use want_children_zh_s and want_children_en_s, matching the type
				// name sent.
				String[] wantChildren_zh_s = blJSON.getString("want_children_zh_s").split(MARK);
				String[] wantChildren_en_s = blJSON.getString("want_children_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<WantChildren> wantChildrens = new ArrayList<WantChildren>();
					for (int i = 0; i < idArr.length; i++) {
						WantChildren wantChild = new WantChildren();
						wantChild.setWantChildren_id(Integer
								.parseInt(idArr[i]));// id
						wantChild.setWantChildren_zh(wantChildren_zh_s[i]);// 汉语
						wantChild.setWantChildren_en(wantChildren_en_s[i]);// 英语
						wantChild.setCreate_time(create_times[i]);// 创建时间
						wantChild.setEdit_time(edit_times[i]);// 最后编辑时间
						wantChildrens.add(wantChild);
					}
					WantChildrenDAO.getInstance().save(wantChildrens);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			WantChildrenDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共学历表的数据
	public void getEducationFromWeb() {
		// As in the want-children fetch, l and lastTime both start at 0, so last_time=0 is sent
		// whatever row 1 holds. The row-1 lookup runs first and can end the call before the GET.
		String url = Utils.getServerPluginUrl() + "basic";
		long l = 0;
		long lastTime = 0;

		Education education = EducationDAO.getInstance().getEducationForId(1);
		if(education.getEducation_en() != null && education.getEducation_en().equals("初中及以下") && education.getEdit_time().equals("1473740539688")){
			lastTime = l;
		}
		
		String params = "type=education&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(EducationDAO.getInstance().getAllEducationId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					EducationDAO.getInstance().delEducationForEducationId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				// Education rows are built from five parallel lists and saved together, after the
				// pruning against all_ids.
				String[] education_zh_s = blJSON.getString("education_zh_s").split(MARK);
				String[] education_en_s = blJSON.getString("education_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Education> educations = new ArrayList<Education>();
					for (int i = 0; i < idArr.length; i++) {
						Education education1 = new Education();
						education1.setEducation_id(Integer
								.parseInt(idArr[i]));// id
						education1.setEducation_zh(education_zh_s[i]);// 汉语
						education1.setEducation_en(education_en_s[i]);// 英语
						education1.setCreate_time(create_times[i]);// 创建时间
						education1.setEdit_time(edit_times[i]);// 最后编辑时间
						educations.add(education1);
					}
					EducationDAO.getInstance().save(educations);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			EducationDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共星座表的数据
	public void getConstellationFromWeb() {
		// Incremental constellation fetch from ConstellationDAO's newest time; row 1 is read
		// before the request, as in the smoke fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = ConstellationDAO.getInstance().getLastTime();
		
		Constellation constellation = ConstellationDAO.getInstance().getConstellationForId(1);
		
		String params = "type=constellation&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(ConstellationDAO.getInstance().getAllConstellationId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					ConstellationDAO.getInstance().delConstellationForConstellationId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				// Four parallel lists follow ids; a missing column key in the reply stops the
				// method here, after the deletions have run.
				String[] constellation_zh_s = blJSON.getString(
						"constellation_zh_s").split(MARK);
				String[] constellation_en_s = blJSON.getString(
						"constellation_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(
						MARK);
				String[] edit_times = blJSON.getString("edit_times")
						.split(MARK);
				if (idArr.length > 0) {
					List<Constellation> constellations = new ArrayList<Constellation>();
					for (int i = 0; i < idArr.length; i++) {
						Constellation constellation1 = new Constellation();
						constellation1.setConstellation_id(Integer.parseInt(idArr[i]));// id
						constellation1.setConstellation_zh(constellation_zh_s[i]);// 汉语
						constellation1.setConstellation_en(constellation_en_s[i]);// 英语
						constellation1.setCreate_time(create_times[i]);// 创建时间
						constellation1.setEdit_time(edit_times[i]);// 最后编辑时间
						constellations.add(constellation1);
					}
					ConstellationDAO.getInstance().save(constellations);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			ConstellationDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共民族表的数据
	public void getNationFromWeb() {
		// Incremental nation fetch; the flow matches the house fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = NationDAO.getInstance().getLastTime();
		String params = "type=nation&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(NationDAO.getInstance().getAllNationId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					NationDAO.getInstance().delNationForNationId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] nation_zh_s = blJSON.getString("nation_zh_s").split(
						MARK);
				String[] nation_en_s = blJSON.getString("nation_en_s").split(
						MARK);
				String[] create_times = blJSON.getString("create_times").split(
						MARK);
				String[] edit_times = blJSON.getString("edit_times")
						.split(MARK);
				if (idArr.length > 0) {
					List<Nation> nations = new ArrayList<Nation>();
					for (int i = 0; i < idArr.length; i++) {
						Nation nation1 = new Nation();
						nation1.setNation_id(Integer.parseInt(idArr[i]));// id
						nation1.setNation_zh(nation_zh_s[i]);// 汉语
						nation1.setNation_en(nation_en_s[i]);// 英语
						nation1.setCreate_time(create_times[i]);// 创建时间
						nation1.setEdit_time(edit_times[i]);// 最后编辑时间
						nations.add(nation1);
					}
					NationDAO.getInstance().save(nations);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			NationDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共企业规模表的数据
	public void getCompanySizeFromWeb() {
		// Incremental company-size fetch. Its column keys are size_zh_s and size_en_s, and
		// deletions use delSizeForSizeId.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = CompanySizeDAO.getInstance().getLastTime();
		String params = "type=company_size&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(CompanySizeDAO.getInstance().getAllCompanySizeId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					CompanySizeDAO.getInstance().delSizeForSizeId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] size_zh_s = blJSON.getString("size_zh_s").split(MARK);
				String[] size_en_s = blJSON.getString("size_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(
						MARK);
				String[] edit_times = blJSON.getString("edit_times")
						.split(MARK);
				if (idArr.length > 0) {
					List<CompanySize> companySizes = new ArrayList<CompanySize>();
					for (int i = 0; i < idArr.length; i++) {
						CompanySize companySize = new CompanySize();
						companySize.setSize_id(Integer.parseInt(idArr[i]));// id
						companySize.setSize_zh(size_zh_s[i]);// 汉语
						companySize.setSize_en(size_en_s[i]);// 英语
						companySize.setCreate_time(create_times[i]);// 创建时间
						companySize.setEdit_time(edit_times[i]);// 最后编辑时间
						companySizes.add(companySize);
					}
					CompanySizeDAO.getInstance().save(companySizes);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			CompanySizeDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共企业类型表的数据
	public void getCompanyTypeFromWeb() {
		// Incremental company-type fetch. Column keys are type_zh_s and type_en_s, and the parsed
		// rows are stored through add with the whole list rather than save.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = CompanyTypeDAO.getInstance().getLastTime();
		String params = "type=company_type&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(CompanyTypeDAO.getInstance().getAllCompanyTypeId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					CompanyTypeDAO.getInstance().delTypeForTypeId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] type_zh_s = blJSON.getString("type_zh_s").split(MARK);
				String[] type_en_s = blJSON.getString("type_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(
						MARK);
				String[] edit_times = blJSON.getString("edit_times")
						.split(MARK);
				if (idArr.length > 0) {
					List<CompanyType> companyTypes = new ArrayList<CompanyType>();
					for (int i = 0; i < idArr.length; i++) {
						CompanyType companyType = new CompanyType();
						companyType.setType_id(Integer.parseInt(idArr[i]));// id
						companyType.setType_zh(type_zh_s[i]);// 汉语
						companyType.setType_en(type_en_s[i]);// 英语
						companyType.setCreate_time(create_times[i]);// 创建时间
						companyType.setEdit_time(edit_times[i]);// 最后编辑时间
						companyTypes.add(companyType);
					}
					CompanyTypeDAO.getInstance().add(companyTypes);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			CompanyTypeDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共职能表的数据
	public void getFunctionFromWeb() {
		// Incremental function fetch. Each row has nine parallel values, three of them numeric
		// (pids, mids, sids). shows is kept as a string. The two println calls write the id and
		// row counts to standard output.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = FunctionDAO.getInstance().getLastTime();
		String params = "type=function&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(FunctionDAO.getInstance().getAllFunctionId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					FunctionDAO.getInstance().delFunctionForFunctionId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] pid_s = blJSON.getString("pids").split(MARK);
				String[] mid_s = blJSON.getString("mids").split(MARK);
				String[] sid_s = blJSON.getString("sids").split(MARK);
				String[] function_zh_s = blJSON.getString("function_zh_s").split(MARK);
				String[] function_en_s = blJSON.getString("function_en_s").split(MARK);
				String[] shows = blJSON.getString("shows").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					System.out.println("---idArr.length:" + idArr.length);
					List<Function> functions = new ArrayList<Function>();
					for (int i = 0; i < idArr.length; i++) {
						Function function = new Function();
						function.setFunction_id(Integer.parseInt(idArr[i]));// id
						// For element i, pids "1", mids "0" and sids "0" set pid 1, mid 0 and sid
						// 0. Any non-numeric entry throws before the save, so nothing from this
						// reply is stored.
						function.setPid(Integer.parseInt(pid_s[i]));//父级id
						function.setMid(Integer.parseInt(mid_s[i]));//同级id
						function.setSid(Integer.parseInt(sid_s[i]));//孙级id
						function.setShow(shows[i]);//是否显示
						function.setFunction_zh(function_zh_s[i]);// 汉语
						function.setFunction_en(function_en_s[i]);// 英语
						function.setCreate_time(create_times[i]);// 创建时间
						function.setEdit_time(edit_times[i]);// 最后编辑时间
						functions.add(function);
					}
					System.out.println("---functions:" + functions.size());
					FunctionDAO.getInstance().save(functions);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			FunctionDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共工作经验表的数据
	public void getExperienceFromWeb() {
		// Incremental experience fetch; the flow matches the house fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = ExperienceDAO.getInstance().getLastTime();
		String params = "type=experience&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(ExperienceDAO.getInstance().getAllExperienceId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					ExperienceDAO.getInstance().delExperienceForExperienceId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] experience_zh_s = blJSON.getString("experience_zh_s").split(MARK);
				String[] experience_en_s = blJSON.getString("experience_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Experience> experiences = new ArrayList<Experience>();
					for (int i = 0; i < idArr.length; i++) {
						Experience experience = new Experience();
						experience.setExperience_id(Integer.parseInt(idArr[i]));// id
						experience.setExperience_zh(experience_zh_s[i]);// 汉语
						experience.setExperience_en(experience_en_s[i]);// 英语
						experience.setCreate_time(create_times[i]);// 创建时间
						experience.setEdit_time(edit_times[i]);// 最后编辑时间
						experiences.add(experience);
					}
					ExperienceDAO.getInstance().save(experiences);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			ExperienceDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共职业表的数据
	public void getProfessionFromWeb() {
		// Incremental profession fetch. Like the function fetch, pids, mids and sids must be
		// numeric, but there is no shows column, so each row has eight parallel values.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = ProfessionDAO.getInstance().getLastTime();
		String params = "type=profession&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(ProfessionDAO.getInstance().getAllProfessionId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					ProfessionDAO.getInstance().delProfessionForProfessionId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] pid_s = blJSON.getString("pids").split(MARK);
				String[] mid_s = blJSON.getString("mids").split(MARK);
				String[] sid_s = blJSON.getString("sids").split(MARK);
				String[] profession_zh_s = blJSON.getString("profession_zh_s").split(MARK);
				String[] profession_en_s = blJSON.getString("profession_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Profession> professions = new ArrayList<Profession>();
					for (int i = 0; i < idArr.length; i++) {
						Profession profession = new Profession();
						profession.setProfession_id(Integer.parseInt(idArr[i]));// id
						profession.setPid(Integer.parseInt(pid_s[i]));//父级id
						profession.setMid(Integer.parseInt(mid_s[i]));//同级id
						profession.setSid(Integer.parseInt(sid_s[i]));//孙子级id
						profession.setProfession_zh(profession_zh_s[i]);// 汉语
						profession.setProfession_en(profession_en_s[i]);// 英语
						profession.setCreate_time(create_times[i]);// 创建时间
						profession.setEdit_time(edit_times[i]);// 最后编辑时间
						professions.add(profession);
					}
					ProfessionDAO.getInstance().save(professions);
				}

			}
		} else if(blJSON.getString("result").equals("no")){
			ProfessionDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共看过的电影表的数据
	public void getMovieFromWeb() {
		// Incremental movie fetch; the flow matches the house fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = MovieDAO.getInstance().getLastTime();
		String params = "type=movie&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(MovieDAO.getInstance().getAllMovieId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					MovieDAO.getInstance().delMovieForMovieId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] movie_zh_s = blJSON.getString("movie_zh_s").split(MARK);
				String[] movie_en_s = blJSON.getString("movie_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Movie> movies = new ArrayList<Movie>();
					for (int i = 0; i < idArr.length; i++) {
						Movie movie = new Movie();
						movie.setMovie_id(Integer.parseInt(idArr[i]));// id
						movie.setMovie_zh(movie_zh_s[i]);// 汉语
						movie.setMovie_en(movie_en_s[i]);// 英语
						movie.setCreate_time(create_times[i]);// 创建时间
						movie.setEdit_time(edit_times[i]);// 最后编辑时间
						movies.add(movie);
					}
					MovieDAO.getInstance().save(movies);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			MovieDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共看重对方的音乐表的数据
	public void getMusicFromWeb() {
		// Full-list music fetch with last_time 0, handled like the car fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		String params = "type=music&last_time=" + 0;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(MusicDAO.getInstance().getAllMusicId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					MusicDAO.getInstance().delMusicForMusicId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] music_zh_s = blJSON.getString("music_zh_s").split(MARK);
				String[] music_en_s = blJSON.getString("music_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Music> musics = new ArrayList<Music>();
					for (int i = 0; i < idArr.length; i++) {
						Music music = new Music();
						music.setMusic_id(Integer.parseInt(idArr[i]));// id
						music.setMusic_zh(music_zh_s[i]);// 汉语
						music.setMusic_en(music_en_s[i]);// 英语
						music.setCreate_time(create_times[i]);// 创建时间
						music.setEdit_time(edit_times[i]);// 最后编辑时间
						musics.add(music);
					}
					MusicDAO.getInstance().save(musics);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			MusicDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共关于房子表的数据
	public void getHouseWordFromWeb() {
		// Full-list house-word fetch. The local lastTime is fixed at 0 and never read from the
		// DAO, so the complete list is always requested.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = 0;
		String params = "type=houseword&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(HouseWordDAO.getInstance().getAllHouseWordId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					HouseWordDAO.getInstance().delHouseWordForHouseWordId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] houseword_zh_s = blJSON.getString("houseword_zh_s").split(MARK);
				String[] houseword_en_s = blJSON.getString("houseword_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<HouseWord> houseWord = new ArrayList<HouseWord>();
					for (int i = 0; i < idArr.length; i++) {
						HouseWord hs = new HouseWord();
						hs.setHouseWord_id(Integer.parseInt(idArr[i]));// id
						hs.setHouseWord_zh(houseword_zh_s[i]);// 汉语
						hs.setHouseWord_en(houseword_en_s[i]);// 英语
						hs.setCreate_time(create_times[i]);// 创建时间
						hs.setEdit_time(edit_times[i]);// 最后编辑时间
						houseWord.add(hs);
					}
					HouseWordDAO.getInstance().save(houseWord);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			HouseWordDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共喜欢的宠物表的数据
	public void getPetFromWeb() {
		// Incremental pet fetch; the flow matches the house fetch.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = PetDAO.getInstance().getLastTime();
		String params = "type=pet&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(PetDAO.getInstance().getAllPetId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					PetDAO.getInstance().delPetForPetId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] pet_zh_s = blJSON.getString("pet_zh_s").split(MARK);
				String[] pet_en_s = blJSON.getString("pet_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Pet> pets = new ArrayList<Pet>();
					for (int i = 0; i < idArr.length; i++) {
						Pet pet = new Pet();
						pet.setPet_id(Integer.parseInt(idArr[i]));// id
						pet.setPet_zh(pet_zh_s[i]);// 汉语
						pet.setPet_en(pet_en_s[i]);// 英语
						pet.setCreate_time(create_times[i]);// 创建时间
						pet.setEdit_time(edit_times[i]);// 最后编辑时间
						pets.add(pet);
					}
					PetDAO.getInstance().save(pets);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			PetDAO.getInstance().reMoveAll();
		}
	}

	//从远程服务器获取公共脾气表的数据
	public void getTemperFromWeb() {
		// Incremental temper fetch. The loop variable is named pet but holds Temper rows.
		String url = Utils.getServerPluginUrl() + "basic";
		long lastTime = TemperDAO.getInstance().getLastTime();
		String params = "type=temper&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				List<String> delIds = Utils.getDeletedID(TemperDAO.getInstance().getAllTemperId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					TemperDAO.getInstance().delTemperForTemperId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] temper_zh_s = blJSON.getString("temper_zh_s").split(MARK);
				String[] temper_en_s = blJSON.getString("temper_en_s").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				if (idArr.length > 0) {
					List<Temper> temper = new ArrayList<Temper>();
					for (int i = 0; i < idArr.length; i++) {
						Temper pet = new Temper();
						pet.setTemper_id(Integer.parseInt(idArr[i]));// id
						pet.setTemper_zh(temper_zh_s[i]);// 汉语
						pet.setTemper_en(temper_en_s[i]);// 英语
						pet.setCreate_time(create_times[i]);// 创建时间
						pet.setEdit_time(edit_times[i]);// 最后编辑时间
						temper.add(pet);
					}
					TemperDAO.getInstance().save(temper);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			TemperDAO.getInstance().reMoveAll();
		}
	}

	//获取平台用户设置限定的公共资料
	public void getBasicConfig() {
		// Syncs the config table incrementally from BasicConfigDAO's newest time. The result
		// handling matches the other fetches, with one optional column for center ids.
		String url = Utils.getServerPluginUrl() + "basic";

		Long lastTime = BasicConfigDAO.getInstance().getLastTime();
		
		String params = "type=config&last_time=" + lastTime;

		String jsonStr = HttpRequest.sendGet(url, params);

		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		BlJSON blJSON = new BlJSON(jsonStr);
		// Prints a fixed message to standard output whenever a non-empty reply arrives, before the
		// result is checked.
		System.out.println("获取限定资料的返回结果");
		if (blJSON.getString("result").equals("true")) {
			String[] allIds = blJSON.getString("all_ids").split(MARK);
			if(allIds.length > 0){
				// Deletions here compare against getAllCenterId from the DAO but delete through
				// delBasicConfigForConfigId, the same pairing used in setBasicConfig.
				List<String> delIds = Utils.getDeletedID(BasicConfigDAO.getInstance().getAllCenterId(), allIds);
				for(int i = 0; i < delIds.size(); i++){
					BasicConfigDAO.getInstance().delBasicConfigForConfigId(delIds.get(i));
				}
			}
			if (!TextUtils.isEmpty(blJSON.getString("ids"))) {
				String[] idArr = blJSON.getString("ids").split(MARK);
				String[] name_s = blJSON.getString("names").split(MARK);
				String[] value_s = blJSON.getString("values").split(MARK);
				String[] create_times = blJSON.getString("create_times").split(MARK);
				String[] edit_times = blJSON.getString("edit_times").split(MARK);
				// center_ids may be missing or empty. In that case center_id_s stays null and no
				// row gets a center id; when present, the list must run parallel to ids like the
				// others.
				String[] center_id_s = null;
				if(!TextUtils.isEmpty(blJSON.getString("center_ids")))
					center_id_s = blJSON.getString("center_ids").split(MARK);
				if (idArr.length > 0) {
					List<BasicConfig> configs = new ArrayList<BasicConfig>();
					for (int i = 0; i < idArr.length; i++) {
						BasicConfig pet = new BasicConfig();
						pet.setConfig_id(Integer.parseInt(idArr[i]));// id
						pet.setName(name_s[i]);// 名称
						pet.setValue(value_s[i]);// 值
						pet.setCreate_time(create_times[i]);// 创建时间
						pet.setEdit_time(edit_times[i]);// 最后编辑时间
						// With center_ids split into ["12", "30"], the first config gets center id
						// 12 and the second 30. A non-numeric entry throws before the save.
						if(center_id_s != null)pet.setCenter_id(Integer.parseInt(center_id_s[i]));//关联平台建立的客户ID
						configs.add(pet);
					}
					BasicConfigDAO.getInstance().save(configs);
				}
			}
		} else if(blJSON.getString("result").equals("no")){
			// A "no" result clears every stored config row, which makes isPlateOpenLock return
			// false afterwards.
			BasicConfigDAO.getInstance().reMoveAll();
		}
	}

	//获取基础数据
	public void getBaseData() {
		// Submits one task to ThreadManager's long pool and returns at once, so a caller cannot
		// tell from this method when the tables are current. getBlLevelFromWeb,
		// getVideoTypeFromWeb, getCompanySizeFromWeb, getBasicConfig and getBasicData are not
		// called by this task.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				// The Thread object serves only as the Runnable given to the pool, and it has no
				// target of its own, so super.run() does nothing.
				super.run();
				// Every fetch below runs one after another on this one worker. An exception in one
				// fetch is printed and only that table is skipped; the fetches after it still run.
				// Examples are a non-numeric id, a list shorter than ids, a missing result key or a
				// missing row 1.
				try {
					// basicManager and getInstance() refer to the same singleton, so mixing the
					// two in the calls below makes no difference.
					BasicManager basicManager = BasicManager.getInstance();
					// 字库
					try { getInstance().getAppStrFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 性别
					try { getInstance().getSexFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 外貌
					try { getInstance().getShapeFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 性格
					try { getInstance().getCharacterFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 体育活动
					try { getInstance().getSportFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 国籍
					try { getInstance().getCountryFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 学历
					try { getInstance().getEducationFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 婚姻状况
					try { getInstance().getMaritalFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 月收入
					try { getInstance().getMonthlyFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 房产
					try { getInstance().getHouseFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 汽车
					try { getInstance().getCarFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 所属行业
					try { getInstance().getIndustryFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 再婚打算
					try { getInstance().getHowMaritalFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 抽烟
					try { getInstance().getSmokeFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 饮酒
					try { getInstance().getDrinkFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 何时有子女
					try { basicManager.getHaveChildRenFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 打算要几个孩子
					try { basicManager.getWantChildrenFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 民族
					try { getInstance().getNationFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 星座
					try { getInstance().getConstellationFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 看过的电影表的数据
					try { getInstance().getMovieFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 偏好的音乐表的数据
					try { getInstance().getMusicFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 喜欢的宠物表的数据
					try { getInstance().getPetFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 有关房子的信息数据
					try { getInstance().getHouseWordFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					// 脾气的信息数据
					try { getInstance().getTemperFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					//企业类型表的数据
					try { getInstance().getCompanyTypeFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					//职能
					try { basicManager.getFunctionFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					//工作经验
					try { basicManager.getExperienceFromWeb(); } catch (Exception e) { e.printStackTrace(); }
					//职业
					try { basicManager.getProfessionFromWeb(); } catch (Exception e) { e.printStackTrace(); }
				} catch (Exception e) {
					// Only errors outside the per-fetch try blocks reach here, since each fetch
					// has its own handler; an Error, which is not an Exception, passes both.
					e.printStackTrace();
				}
			}
		});
	}

	//判断该平台是否在应用锁配置的值列表中
	public boolean isPlateOpenLock(String plate) {
		// Looks up the config row named by PlateItem.BASIC_CONFIG_APP_LOCK and reports whether
		// plate equals one of the comma-separated entries in its value. With no such row stored,
		// for example after a "no" reply in getBasicConfig, the answer is false.
		boolean rst = false;
		BasicConfig basicConfig = BasicConfigDAO.getInstance().findBasicConfigForName(PlateItem.BASIC_CONFIG_APP_LOCK);
		if (basicConfig != null) {
			// The value is split on plain commas without trimming. For a value "a,b" the plate "b"
			// matches, but for "a, b" it does not, because the second entry is " b".
			String[] vals = basicConfig.getValue().split(",");
			for (String env : vals) {
				// A null plate never matches, since split never yields null entries. The loop
				// continues after a match, but rst is never set back to false, so later entries
				// cannot change the answer.
				if (TextUtils.equals(env, plate)) {
					rst = true;
				}
			}
		}
		return rst;
	}
}
