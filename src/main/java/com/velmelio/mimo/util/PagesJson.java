/*
 * Converts page layouts between JSON and bean objects in both directions, and builds those beans
 * from on-screen editing state. Parsing runs from getPagesObject through getPageList into getFront
 * and getBack, which fill the text, image and decoration lists. Serialization mirrors that path
 * from getPagesJSON or getBookPagesJSON down through getFrontJSON and the per-list writers, using
 * the same key names as the readers. trans and bookTrans turn a list of ImageAction states into a
 * Pages or BookPages tree via getFrontFromImageAction and then serialize it. No method keeps state
 * between calls, and JSON errors are printed and swallowed, so callers get partly filled results
 * instead of exceptions.
 */
package com.velmelio.mimo.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.commom.bean.Back;
import com.velmelio.mimo.commom.bean.BookPages;
import com.velmelio.mimo.commom.bean.ColorBox;
import com.velmelio.mimo.commom.bean.Decoration;
import com.velmelio.mimo.commom.bean.Front;
import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.commom.bean.Imagebox;
import com.velmelio.mimo.commom.bean.Page;
import com.velmelio.mimo.commom.bean.Pages;
import com.velmelio.mimo.commom.bean.Recycler;
import com.velmelio.mimo.commom.bean.ShadingBoxList;
import com.velmelio.mimo.commom.bean.Textbox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesJson {

	/**
	 * Returns the "pageList" array of jo, or null when that key is missing or is not an array,
	 * because the JSONException is only printed.
	 */
	public JSONArray getPageList(JSONObject jo) {
		JSONArray jsonArray = null;
		try {
			 jsonArray = jo.getJSONArray("pageList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	/**
	 * Both reads sit in one try, so if "page" is missing or not a number, "page_list" is never
	 * read and the returned Pages has neither value set.
	 */
	public Pages getPagesObject(JSONObject jsonObject){
		Pages pages = new Pages();
		try {
			pages.setPage(jsonObject.getInt("page"));
			pages.setPage_list(getPageList(jsonObject.getJSONArray("page_list")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pages;
	}
	/**
	 * jsonArray must be non-null, since length() is called outside the try. The try wraps the
	 * whole loop, so the first entry with a missing or mistyped key ends parsing and only the
	 * entries before it are kept; a failure at index 2 of 5 returns 2 pages.
	 */
	public ArrayList<Page> getPageList(JSONArray jsonArray){
		ArrayList<Page> page_list = new ArrayList<Page>();
		if(jsonArray.length()>0){
			JSONObject jsonObject = null;
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					jsonObject = jsonArray.getJSONObject(j);
					Page page = new Page();
					page.setCount(jsonObject.getInt("count"));
					page.setFront(getFront(jsonObject.getJSONObject("front")));
					page.setBack(getBack(jsonObject.getJSONObject("back")));
					page_list.add(page);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return page_list;
	}
	/**
	 * Keys are read in order inside one try that catches every Exception, so a missing key leaves
	 * that field and every later one unset. For example, without "textbox_list" the image,
	 * decoration, shading and color lists are never set.
	 */
	public Front getFront(JSONObject jsonObject){
		Front front = new Front();
		try {
			front.setNum(jsonObject.getString("num"));
			front.setWidth(jsonObject.getInt("width"));
			front.setHeight(jsonObject.getInt("height"));
			front.setType(jsonObject.getInt("type"));
			front.setBackground_color(jsonObject.getString("background_color"));
			front.setTemplate_name(jsonObject.getString("template_name"));
			front.setTextbox_list(getTextboxs(jsonObject.getJSONArray("textbox_list")));
			front.setImagebox_list(getImageboxs(jsonObject.getJSONArray("imagebox_list")));
			front.setDecoration_list(getDecorations(jsonObject.getJSONArray("decoration_list")));
			front.setShadingBoxList(getShadingBoxLists(jsonObject.getJSONArray("shadingbox_list")));
			front.setColorbox_list(getColorBoxLists(jsonObject.getJSONArray("colorbox_list")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return front;
	}
	/**
	 * Only template_name is read; on failure an empty Back is returned.
	 */
	public Back getBack(JSONObject jsonObject){
		Back back = new Back();
		try {
			back.setTemplate_name(jsonObject.getString("template_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return back;
	}
	/**
	 * Every key is required. As in getPageList, a failing entry stops the loop and the list keeps
	 * only the text boxes before it.
	 */
	public ArrayList<Textbox> getTextboxs(JSONArray jsonArray){
		ArrayList<Textbox> textboxs = new ArrayList<Textbox>();
		if(jsonArray.length()>0){
			try {
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Textbox textbox = new Textbox();
					textbox.setContent(jsonObject.getString("content"));
					textbox.setPt(jsonObject.getInt("pt"));
					textbox.setColor(jsonObject.getString("color"));
					textbox.setFont_id(jsonObject.getString("font_id"));
					textbox.setMax_line(jsonObject.getInt("max_line"));
					textbox.setMax_length(jsonObject.getInt("max_length"));
					textbox.setAlign(jsonObject.getString("align"));
					textbox.setSpace(jsonObject.getInt("space"));
					textbox.setLeading(jsonObject.getInt("leading"));
					textbox.setOpacity(jsonObject.getInt("opacity"));
					textbox.setIs_lock(jsonObject.getBoolean("is_lock"));
					textbox.setName(jsonObject.getString("name"));
					textbox.setIndex(jsonObject.getInt("index"));
					textbox.setWidth(jsonObject.getDouble("width"));
					textbox.setHeight(jsonObject.getDouble("height"));
					textbox.setX(jsonObject.getDouble("x"));
					textbox.setY(jsonObject.getDouble("y"));
					textbox.setRotation(jsonObject.getInt("rotation"));
					textbox.setBorder_width(jsonObject.getInt("border_width"));
					textbox.setBorder_color(jsonObject.getString("border_color"));
					textboxs.add(textbox);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return textboxs;
	}
	/**
	 * The image is optional: optJSONObject yields null when "image" is absent or is not an object
	 * (JSON null included), and the box then keeps a null image. When an image is present, all
	 * seven of its keys are required, and a missing one ends the whole list.
	 */
	public ArrayList<Imagebox> getImageboxs(JSONArray jsonArray){
		ArrayList<Imagebox> imageboxs = new ArrayList<Imagebox>();
		if(jsonArray.length()>0){
			try {
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Imagebox imagebox = new Imagebox();
					Image image = null;
					JSONObject jsonimage = jsonObject.optJSONObject("image");
					if (jsonimage != null) {
						image = new Image();
						image.setId(jsonimage.getString("id"));
						image.setX(jsonimage.getInt("x"));
						image.setY(jsonimage.getInt("y"));
						image.setWidth(jsonimage.getInt("width"));
						image.setHeight(jsonimage.getInt("height"));
						image.setRotation(jsonimage.getInt("rotation"));
						image.setFileName(jsonimage.getString("fileName"));
					}
					imagebox.setBorder_color(jsonObject.getString("border_color"));
					imagebox.setBorder_width(jsonObject.getInt("border_width"));
					imagebox.setBox_id(jsonObject.getInt("box_id"));
					imagebox.setHeight(jsonObject.getDouble("height"));
					imagebox.setImage(image);
					imagebox.setIndex(jsonObject.getInt("index"));
					imagebox.setIs_lock(jsonObject.getBoolean("is_lock"));
					imagebox.setName(jsonObject.getString("name"));
					imagebox.setRotation(jsonObject.getInt("rotation"));
					imagebox.setWidth(jsonObject.getDouble("width"));
					imagebox.setX(jsonObject.getDouble("x"));
					imagebox.setY(jsonObject.getDouble("y"));
					imageboxs.add(imagebox);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageboxs;
	}
	/**
	 * Decorations use the key "locked", not "is_lock". A failing entry ends the list with only the
	 * decorations before it.
	 */
	public ArrayList<Decoration> getDecorations(JSONArray jsonArray){
		ArrayList<Decoration> decorations = new ArrayList<Decoration>();
		if(jsonArray.length()>0){
			try {
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Decoration decoration = new Decoration();
					decoration.setDecoration_id(jsonObject.getString("decoration_id"));
					decoration.setHeight(jsonObject.getInt("height"));
					decoration.setWidth(jsonObject.getInt("width"));
					decoration.setX(jsonObject.getInt("x"));
					decoration.setY(jsonObject.getInt("y"));
					decoration.setIndex(jsonObject.getInt("index"));
					decoration.setLocked(jsonObject.getBoolean("locked"));
					decoration.setName(jsonObject.getString("name"));
					decoration.setRotation(jsonObject.getInt("rotation"));
					decoration.setSrc(jsonObject.getString("src"));
					decorations.add(decoration);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decorations;
	}
	/**
	 * Returns a new empty list for any input, so shading boxes in the JSON are dropped and
	 * getFront always sets an empty list.
	 */
	public ArrayList<ShadingBoxList> getShadingBoxLists(JSONArray jsonArray){
		return new ArrayList<ShadingBoxList>();
	}

	/**
	 * Returns a new empty list for any input, so color boxes in the JSON are dropped.
	 */
	public ArrayList<ColorBox> getColorBoxLists(JSONArray jsonArray){
		return new ArrayList<ColorBox>();
	}
	/**
	 * On an exception the object keeps only the keys put before it.
	 */
	public JSONObject getPagesJSON(Pages pages) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", pages.getPage());
			jsonObject.put("page_list", getPageListJSON(pages.getPage_list()));
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * Each section goes through getFrontJSON, so a null section such as an unset title page
	 * becomes an empty JSON object rather than failing the whole book.
	 */
	public JSONObject getBookPagesJSON(BookPages bookPages) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", bookPages.getName());
			jsonObject.put("page_count", bookPages.getPage_count());
			jsonObject.put("de_font_pt", bookPages.getDe_font_pt());
			jsonObject.put("de_font_color", bookPages.getDe_font_color());
			jsonObject.put("de_background_color", bookPages.getDe_background_color());
			jsonObject.put("front_cover", getFrontJSON(bookPages.getFront_cover()));
			jsonObject.put("title_page", getFrontJSON(bookPages.getTitle_page()));
			jsonObject.put("page_list", getBookPageListJSON(bookPages.getPage_list()));
			// getPageListRecycler ignores its argument, so this key always holds an empty array.
			jsonObject.put("page_list_recycler", getPageListRecycler(bookPages.getPage_list_recycler()));
			jsonObject.put("front_flap", getFrontJSON(bookPages.getFront_flap()));
			jsonObject.put("spine", getFrontJSON(bookPages.getSpine()));
			jsonObject.put("copyright", getFrontJSON(bookPages.getCopyright()));
			// org.json's put removes the key when the value is null, so with back_flap set to null
			// by bookTrans the output has no back_flap entry.
			jsonObject.put("back_flap", bookPages.getBack_flap());
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * A null list throws inside the try and yields an empty array. Each entry is written with the
	 * count, front and back keys that getPageList reads.
	 */
	public JSONArray getPageListJSON(ArrayList<Page> pagelist){
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < pagelist.size(); i++) {
				JSONObject jtemp = new JSONObject();
				jtemp.put("count", pagelist.get(i).getCount());
				jtemp.put("front", getFrontJSON(pagelist.get(i).getFront()));
				jtemp.put("back", getBackJSON(pagelist.get(i).getBack()));
				jsonArray.put(jtemp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonArray;
	}
	/**
	 * Book pages are written as bare Front objects, without the count and back wrapper that
	 * getPageListJSON adds.
	 */
	public JSONArray getBookPageListJSON(ArrayList<Front> pagelist){
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < pagelist.size(); i++) {
				jsonArray.put(getFrontJSON(pagelist.get(i)));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonArray;
	}
	public JSONArray getPageListRecycler(ArrayList<Recycler> page_list_recycler){
		return new JSONArray();
	}
	/**
	 * A null front throws at the first getter, and the catch returns an empty object. Null string
	 * fields are dropped by put, so such keys are absent from the output.
	 */
	public JSONObject getFrontJSON(Front front){
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("background_color", front.getBackground_color());
			jsonObject.put("colorbox_list", getColorBoxListsJSON(front.getColorbox_list()));
			jsonObject.put("num", front.getNum());
			jsonObject.put("width", front.getWidth());
			jsonObject.put("height", front.getHeight());
			jsonObject.put("type", front.getType());
			jsonObject.put("template_name", front.getTemplate_name());
			jsonObject.put("textbox_list", getTextboxsJSON(front.getTextbox_list()));
			jsonObject.put("imagebox_list", getImageboxsJSON(front.getImagebox_list()));
			jsonObject.put("decoration_list", getDecorationsJSON(front.getDecoration_list()));
			jsonObject.put("shadingbox_list", getShadingBoxListsJSON(front.getShadingBoxList()));
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * A null back throws inside the try and yields an empty object.
	 */
	public JSONObject getBackJSON(Back back){
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("template_name", back.getTemplate_name ());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * A null or empty list gives an empty array. A null element, as getFrontFromImageAction stores
	 * when a page has no text box, throws inside the loop, and the catch returns the entries
	 * before it. put also rejects NaN or infinite doubles for width, height, x or y, which ends
	 * the loop the same way.
	 */
	public JSONArray getTextboxsJSON(ArrayList<Textbox> textboxs){
		JSONArray jsonArray = new JSONArray();
		if(textboxs!=null&&textboxs.size()!=0){
			try {
				for (int i = 0; i < textboxs.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("content", textboxs.get(i).getContent());
					jsonObject.put("pt", textboxs.get(i).getPt());
					jsonObject.put("color", textboxs.get(i).getColor());
					jsonObject.put("font_id", textboxs.get(i).getFont_id());
					jsonObject.put("max_line", textboxs.get(i).getMax_line());
					jsonObject.put("max_length", textboxs.get(i).getMax_length());
					jsonObject.put("align", textboxs.get(i).getAlign());
					jsonObject.put("space", textboxs.get(i).getSpace());
					jsonObject.put("leading", textboxs.get(i).getLeading());
					jsonObject.put("opacity", textboxs.get(i).getOpacity());
					jsonObject.put("is_lock", textboxs.get(i).getIs_lock());
					jsonObject.put("name", textboxs.get(i).getName());
					jsonObject.put("index", textboxs.get(i).getIndex());
					jsonObject.put("width", textboxs.get(i).getWidth());
					jsonObject.put("height", textboxs.get(i).getHeight());
					jsonObject.put("x", textboxs.get(i).getX());
					jsonObject.put("y", textboxs.get(i).getY());
					jsonObject.put("rotation", textboxs.get(i).getRotation());
					jsonObject.put("border_width", textboxs.get(i).getBorder_width());
					jsonObject.put("border_color", textboxs.get(i).getBorder_color());
					jsonArray.put(jsonObject);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return jsonArray;
	}
	/**
	 * A null list gives an empty array. The keys match those getImageboxs reads, so the boxes
	 * round-trip.
	 */
	public JSONArray getImageboxsJSON(ArrayList<Imagebox> imageboxs){
		JSONArray jsonArray = new JSONArray();
		if(imageboxs!=null){
			try {
				for (int i = 0; i < imageboxs.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					if (imageboxs.get(i).getImage() != null) {
						jsonObject.put("image", getImageJSON(imageboxs.get(i).getImage()));
					} else {
						// JSONObject.NULL is used instead of null because put with null would
						// remove the key. getImageboxs reads the NULL back as a missing image.
						jsonObject.put("image", JSONObject.NULL);
					}
					jsonObject.put("is_lock", imageboxs.get(i).getIs_lock());
					jsonObject.put("name", imageboxs.get(i).getName());
					jsonObject.put("index", imageboxs.get(i).getIndex());
					jsonObject.put("width", imageboxs.get(i).getWidth());
					jsonObject.put("height", imageboxs.get(i).getHeight());
					jsonObject.put("x", imageboxs.get(i).getX());
					jsonObject.put("y", imageboxs.get(i).getY());
					jsonObject.put("rotation", imageboxs.get(i).getRotation());
					jsonObject.put("border_width", imageboxs.get(i).getBorder_width());
					jsonObject.put("border_color", imageboxs.get(i).getBorder_color());
					jsonObject.put("box_id", imageboxs.get(i).getBox_id());
					jsonArray.put(jsonObject);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return jsonArray;
	}
	/**
	 * A null list gives an empty array. A failing element ends the loop and keeps the entries
	 * before it.
	 */
	public JSONArray getDecorationsJSON(ArrayList<Decoration> decorations){
		JSONArray jsonArray = new JSONArray();
		if(decorations!=null){
			try {
				for (int i = 0; i < decorations.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("decoration_id", decorations.get(i)
							.getDecoration_id());
					jsonObject.put("height", decorations.get(i).getHeight());
					jsonObject.put("width", decorations.get(i).getWidth());
					jsonObject.put("x", decorations.get(i).getX());
					jsonObject.put("y", decorations.get(i).getY());
					jsonObject.put("index", decorations.get(i).getIndex());
					jsonObject.put("locked", decorations.get(i).getLocked());
					jsonObject.put("name", decorations.get(i).getName());
					jsonObject.put("rotation", decorations.get(i).getRotation());
					jsonObject.put("src", decorations.get(i).getSrc());
					jsonArray.put(jsonObject);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return jsonArray;
	}
	/**
	 * Always empty, but the key is still written, so getFront finds an array when it reads the
	 * output back.
	 */
	public JSONArray getShadingBoxListsJSON(ArrayList<ShadingBoxList> shadingBoxList){
		return new JSONArray();
	}

	/**
	 * Always empty; the key is still written so the reader's getJSONArray succeeds.
	 */
	public JSONArray getColorBoxListsJSON(ArrayList<ColorBox> colorBoxes){
		return new JSONArray();
	}
	/**
	 * image must be non-null; getImageboxsJSON checks this before calling.
	 */
	public JSONObject getImageJSON(Image image){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", image.getId());
			jsonObject.put("width", image.getWidth());
			jsonObject.put("height", image.getHeight());
			jsonObject.put("x", image.getX());
			jsonObject.put("y", image.getY());
			jsonObject.put("rotation", image.getRotation());
			jsonObject.put("fileName", image.getFileName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Builds one Page per editing state and serializes the result. numList must have at least as
	 * many entries as statusList, because the print count for page i is numList[i]. The back
	 * template is "T_POSTCODE" when mPageBack is 0 and "T_BLANK" otherwise. The front type is
	 * never set here.
	 */
	public JSONObject trans(Context context, ArrayList<ImageAction> statusList, ArrayList<Integer> numList){
		Pages pages=new Pages();
		int pageNum = statusList.size();
		ArrayList<Page> page_list = new ArrayList<Page>();
		for (int i = 0; i < statusList.size(); i++) {
			Page p=new Page();
			ImageAction status=statusList.get(i);
			ImagePage page=status.getImagePage();
			int count=numList.get(i);
			Front front=getFrontFromImageAction(context, status);
			// Front numbers are 1-based: state 0 becomes "1" and state 4 becomes "5".
			front.setNum(new Integer(i+1).toString());
			front.setWidth(page.mWidth);
			front.setHeight(page.mHeight);
			front.setTemplate_name(page.mName);
			front.setBackground_color("#fff");
			Back back=new Back();
			back.setTemplate_name(status.mPageBack==0?"T_POSTCODE":"T_BLANK");
			p.setCount(count);
			p.setFront(front);
			p.setBack(back);
			page_list.add(p);
		}
		pages.setPage(pageNum);
		pages.setPage_list(page_list);

		return getPagesJSON(pages);
	}

	public JSONObject bookTrans(Context context,String name, ArrayList<ImageAction> statusList){
		BookPages bookPages =new BookPages();

		bookPages.setBack_flap(null);
		bookPages.setName(name);
		bookPages.setPage_count(statusList.size()-1);
		bookPages.setDe_font_pt(12);
		bookPages.setDe_font_color("#000000");
		bookPages.setDe_background_color("#ffffff");
		// The spine and front flap take their height (and, for the flap, its width) from entry 1,
		// the title page. The spine width is fixed at 13.
		ImageAction status1 = statusList.get(1);
		ImagePage page1 = status1.getImagePage();
		Front front1 = new Front();
		front1.setNum("spine");
		front1.setType(7);
		front1.setWidth(13);
		front1.setTemplate_name("spine.spine_5_280");
		front1.setBackground_color("#fff");
		front1.setHeight(page1.mHeight);
		bookPages.setSpine(front1);
		Front front2 = new Front();
		front2.setNum("front_flap");
		front2.setType(5);
		front2.setTemplate_name("front_flap.front_flap_5_3817");
		front2.setBackground_color("#fff");
		front2.setHeight(page1.mHeight);
		front2.setWidth(page1.mWidth);

		bookPages.setFront_flap(front2);
		ArrayList<Front> page_list=new ArrayList<Front>();

		// a double-spread left page also covers the following entry
		boolean bDoubleSpreadPage =false;
		for (int i = 0; i < statusList.size(); i++) {
			// Skipping consumes exactly one index, so later parity stays aligned: with a type-2
			// page at index 2, index 3 is skipped and index 4 is again a left page. If the double
			// spread sits at size-2, the last entry is skipped and setCopyright is never called.
			if(bDoubleSpreadPage ){
				bDoubleSpreadPage =false;
				continue;
			}

			ImageAction status = statusList.get(i);
			ImagePage page = status.getImagePage();
			Front front = getFrontFromImageAction(context, status);
			front.setNum(new Integer(i-5).toString());
			front.setWidth(page.mWidth);
			front.setHeight(page.mHeight);
			front.setType(page.mType);
			front.setBackground_color("#fff");

			// The Front is stored by reference before its num, template and type are changed, so
			// those later changes still appear in the output.
			if(i == 0){
				bookPages.setFront_cover(front);
				front.setNum("front_cover");
				front.setTemplate_name("cover."+page.mName);
				front.setType(3);
			}else if(i == 1){
				front.setNum("title_page");
				front.setTemplate_name("page.right."+page.mName);
				bookPages.setTitle_page(front);
				front.setType(9);
			}
			else if(i == statusList.size()-1){
				bookPages.setCopyright(front);
				front.setTemplate_name("copyright."+page.mName);
				front.setNum("copyright");
				front.setType(8);
			}
			else {
				// Odd indexes become right pages and even indexes left pages, all stored with type
				// 1.
				if(i%2 == 1){
					front.setTemplate_name("page.right."+page.mName);
					front.setType(1);
					page_list.add(front);
				}else {
					// The type-2 branch differs from the plain left page only in setting the skip
					// flag; both store type 1.
					if(page.mType == 2){
						bDoubleSpreadPage = true;
						front.setTemplate_name("page.left."+page.mName);
						front.setType(1);
						page_list.add(front);
					}
					else{
						front.setTemplate_name("page.left."+page.mName);
						front.setType(1);
						page_list.add(front);
					}
				}
			}
		}
		bookPages.setPage_list(page_list);
		return getBookPagesJSON(bookPages);
	}
	/**
	 * context must be an Activity whose Application is a GetApp, or the casts throw
	 * ClassCastException. The returned Front has only its five lists set; callers fill in num,
	 * size, template and background.
	 */
	public Front getFrontFromImageAction(Context context,ImageAction status){

		ImagePage page =status.getImagePage();
		HashMap<Integer,String> pendantPathMap = ((GetApp)((Activity)context).getApplication()).mPendantPathMap;

		Front front = new Front();
		// 文本
		ArrayList<Textbox> textboxs = new ArrayList<Textbox>();
		// 图片
		ArrayList<Imagebox> imageboxs = new ArrayList<Imagebox>();
		// 贴纸
		ArrayList<Decoration> decorations = new ArrayList<Decoration>();
		// The shading and color lists stay empty and are stored only so the Front has non-null
		// lists.
		ArrayList<ShadingBoxList> shadingboxlists = new ArrayList<ShadingBoxList>();
		ArrayList<ColorBox> colorboxlists = new ArrayList<ColorBox>();
		Textbox tb = new Textbox();


		// There are three cases. If the page has a text box and the user typed text, the input's
		// content, alignment and color are used, and the height runs from the box top to 5 units
		// above the page bottom: a page height of 800 with a box y of 600 gives 195.0. With no
		// text box, a single null element is stored. With a text box but empty input, the box's
		// own alignment, color and height are used with empty content.
		if (page.mTextBox != null && !TextUtils.isEmpty(status.mInput.mText)) {
			tb.setContent(status.mInput.mText);
			tb.setAlign(status.mInput.getAlign());
			tb.setColor(status.mInput.mColor);
			tb.setPt(page.mTextBox.mFontSize);//字号
			tb.setHeight(page.mHeight-page.mTextBox.mY-5.0);
			tb.setWidth(page.mTextBox.mWidth);
			tb.setFont_id("100");
			tb.setSpace(-1);
			tb.setIndex(7);
			tb.setLeading(-1);
			tb.setOpacity(1);
			tb.setX(page.mTextBox.mX);
			tb.setY(page.mTextBox.mY);
			tb.setName(page.mName);
			tb.setRotation(0);
			textboxs.add(tb);
		}
		else if (page.mTextBox == null) {
			// The null element keeps the list at one entry even when the page has no text box.
			textboxs.add(null);
		}
		else {
			tb.setContent("");
			tb.setAlign(page.mTextBox.getAlign());
			tb.setColor(page.mTextBox.mColor);
			tb.setPt(page.mTextBox.mFontSize);//字号
			tb.setHeight(page.mTextBox.mHeight);
			tb.setWidth(page.mTextBox.mWidth);
			tb.setFont_id("100");
			tb.setSpace(-1);
			tb.setIndex(7);
			tb.setLeading(-1);
			tb.setOpacity(1);
			tb.setX(page.mTextBox.mX);
			tb.setY(page.mTextBox.mY);
			tb.setName(page.mName);
			tb.setRotation(0);
			textboxs.add(tb);
		}
		// status.mImageList is indexed in parallel with page.mImageBoxs and must be at least as
		// long, or ArrayIndexOutOfBoundsException is thrown. A box whose slot has an empty URL
		// keeps a null image, which is serialized as JSON null.
		for (int j = 0; j < page.mImageBoxs.size(); j++) {
			ImagePage.ImageBox pageImageBox =page.mImageBoxs.get(j);
			Imagebox ib = new Imagebox();
			ib.setX(pageImageBox.mX);
			ib.setY(pageImageBox.mY);
			ib.setWidth(pageImageBox.mWidth);
			ib.setHeight(pageImageBox.mHeight);
			ib.setName(pageImageBox.mName);

			if(!TextUtils.isEmpty(status.mImageList[j].mUrl)){
				Image image = new Image();
				// The id comes from UploadService.getMd5ByFile on the file at mUrl, and the same
				// path is stored as fileName.
				image.setId(UploadService.getMd5ByFile(new File(status.mImageList[j].mUrl)));
				image.setHeight(status.mImageList[j].mHeight);
				image.setWidth(status.mImageList[j].mWidth);
				image.setX(status.mImageList[j].mX);
				image.setY(status.mImageList[j].mY);
				image.setRotation(status.mImageList[j].mAngle);
				image.setFileName(status.mImageList[j].mUrl);
				ib.setImage(image);
			}
			imageboxs.add(ib);
		}
		// Pendants with no path in the application's map are skipped. index is j+1 from the
		// original position, so gaps remain: if only pendants 0 and 2 have paths, they get indexes
		// 1 and 3. decoration_id, name and locked are never set here.
		for (int j = 0; j < status.mPendantList.size(); j++) {
			ImageAction.Pendant pendant =status.mPendantList.get(j);
			Decoration decoration = new Decoration();
			String path = pendantPathMap.get(pendant.mId);
			if(path !=null){
				decoration.setSrc(path);//贴纸路径
				decoration.setIndex(j+1);
				decoration.setX(pendant.mX);
				decoration.setY(pendant.mY);
				decoration.setWidth(pendant.mWidth);
				decoration.setHeight(pendant.mHeight);
				decoration.setRotation(pendant.mAngle);
				decorations.add(decoration);
			}
		}

		front.setTextbox_list(textboxs);
		front.setImagebox_list(imageboxs);
		front.setDecoration_list(decorations);
		front.setShadingBoxList(shadingboxlists);
		front.setColorbox_list(colorboxlists);
		return front;
	}
}
