package com.velmelio.mimo.activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.Decoration;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.Shading;
import com.velmelio.mimo.bean.PhotoBookBean.Textbox;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoBooksActivity extends BaseActivity implements View.OnClickListener,PhotoBooksAdapter.PbCallBack,ViewPager.OnPageChangeListener{
    GetApp getApp;
    int fileSize;
    int downloadSize;
    private Handler downloadhandler;
    
    /**
     * Returns an empty string when the price map is empty or the type is not one of the listed
     * product codes.
     */
    public String getPrice(int type,int paperType,int binding,int page,int color){
		getApp = (GetApp) getApplication();
		String price="";
		switch (type) {
		case 1000:
			if (GetApp.mProductPriceMap.size()!=0) {
				// Prices are keyed as binding_paperType_page_color, so binding 1, paper 2, 20
				// pages and color 0 look up "1_2_20_0".
				price=GetApp.mProductPriceMap.get("1000").get(binding+"_"+paperType+"_"+page+"_"+color);
			}
			break;
		case 1001:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1001").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 1005:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1005").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 1004:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1004").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;

		case 3100:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3100").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3102:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3102").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 1009:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1009").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3200:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3200").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3201:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3201").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3202:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3202").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;

		case 3600:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3600").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3601:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3601").get(binding+"_"+paperType+"_"+page+"_"+color);

			}

			break;
		case 3602:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3602").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;

		default:
			break;
		}
		
		return price;
    }
    
    
    
    /**
     * Returns the highest layer index on the page plus one; indexes 0, 3 and 1 give 4. The page
     * must hold at least one shading, image box, text box or decoration, because an empty list has
     * no last element.
     */
    public int getAddIndex(Page page){
    	ArrayList<Integer> indexs=new ArrayList<Integer>();
		for (int i = 0; i < page.getShadingbox_list().size(); i++) {
			indexs.add(page.getShadingbox_list().get(i).getIndex());
		}
		for (int i = 0; i < page.getImagebox_list().size(); i++) {
			indexs.add(page.getImagebox_list().get(i).getIndex());
		}
		for (int i = 0; i < page.getTextbox_list().size(); i++) {
			indexs.add(page.getTextbox_list().get(i).getIndex());
		}
		for (int i = 0; i < page.getDecoration_list().size(); i++) {
			indexs.add(page.getDecoration_list().get(i).getIndex());
		}
		Collections.sort(indexs, new Comparator<Integer>() {

			@Override
			public int compare(Integer f, Integer s) {
				return f-s;
			}
		});
		return indexs.get(indexs.size()-1)+1;
    	
    }

	public String generateImageUrls(Page page,String path,int mCardImageWidth, int mCardImageHeight) {
				
				
			page.getImagebox_list();
			if(page.getShadingbox_list().size() > 0){				
				// The first shading is forced to index 0 so it is painted in the first pass,
				// underneath everything else.
				page.getShadingbox_list().get(0).setIndex(0);
			}
			Matrix matrix = new Matrix();
			TextPaint mtexPaint = new TextPaint();
			Paint mpaint = new Paint();		

			int bmpWidth = mCardImageWidth;
			int bmpHeight = mCardImageHeight;


			// Fits the page inside the card while keeping its aspect. For a 800x600 card and a
			// 400x400 page, scaleX is 2 and scaleY is 1.5, so scale is 1.5 and the bitmap becomes
			// 600x600.
			float scaleX = (float) (bmpWidth) / (float) (page.getWidth());
			float scaleY = (float) (bmpHeight) / (float) (page.getHeight());

			float scale=scaleX < scaleY ? scaleX : scaleY;
			int mCardImageWidths,mCardImageHeights;	
			if(scaleX < scaleY){
				mCardImageWidths=(int)((float) bmpWidth);																	
				mCardImageHeights=(int)((float) bmpHeight*(scaleX/scaleY));
			}else {
				mCardImageWidths=(int)((float) bmpWidth*(scaleY/scaleX));																	
				mCardImageHeights=(int)((float) bmpHeight);
			}


			Bitmap bmp = Bitmap.createBitmap(mCardImageWidths,mCardImageHeights, Bitmap.Config.ARGB_8888);
			Canvas ca = new Canvas(bmp);


			if (page.getBackground_color() == null) {
				ca.drawColor(Color.WHITE);
			} else if (page.getBackground_color().equals("#fff")) {
				ca.drawColor(Color.WHITE);
			} else {
				ca.drawColor(Color.parseColor(page.getBackground_color()));
			}
			
			
	        ca.save();
			float rInitLeft = (page.getWidth() - 1)*scale;
			float rInitTop = 0;
			float rInitRight = page.getWidth()*scale;
			float rInitBottom = page.getHeight()*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom,mtexPaint);//右
			ca.restore();
			ca.save();
			float lInitLeft = 0;
			float lInitTop = 0;
			float lInitRight =1*scale;
			float lInitBottom = page.getHeight()*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(lInitLeft, lInitTop, lInitRight, lInitBottom,mtexPaint);//左
			ca.restore();
			
			ca.save();
			float tInitLeft =0;
			float tInitTop =0;
			float tInitRight =page.getWidth()*scale;
			float tInitBottom = 1*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom,mtexPaint);//上
			ca.restore();
			ca.save();
			
			float bInitLeft = 0;
			float bInitTop = (page.getHeight() - 1)*scale;
			float bInitRight = page.getWidth()*scale;
			float bInitBottom = page.getHeight()*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom,mtexPaint);//下
			ca.restore();
		
			
			
				
			int addindex=getAddIndex(page);			
			// Paints in layers: pass j draws every shading, image box, text box and decoration
			// whose index equals j, so higher indexes cover lower ones, and within one index the
			// order is shading, image, text, decoration. Negative indexes are never drawn.
			for (int j = 0; j < addindex; j++) {
				
				//绘制装饰画及背景
				for (int k = 0; k < page.getShadingbox_list().size(); k++) {
					Shading shading=page.getShadingbox_list().get(k);
					if(shading.getIndex()==j){
						ca.save();
						
						String filePath=Environment.getExternalStorageDirectory()+ File.separator+"myfile/shading"+shading.getId()+".jpg"; 
						Bitmap shadingBitmap = com.velmelio.mimo.common.Utils.decodeFile(filePath.trim(), 800, 800);						
						Matrix m = new Matrix();	
						float shadingscale=0;
						shadingscale=((float) shading.getImgWidth()*scale)/shadingBitmap.getWidth();
						m.postScale(shadingscale,shadingscale);
						m.postTranslate((float) shading.getX()*scale, (float) shading.getY()*scale);
						if (shading.getRotation() != 0) {
							int maX = (int) (shading.getX()*scale+ (shadingBitmap.getWidth()*shadingscale) / 2);
							int mOy = (int) (shading.getY()*scale+ (shadingBitmap.getHeight()*shadingscale) / 2);
							m.postRotate((float) shading.getRotation(), maX,
									mOy);

						}						
						ca.drawBitmap(shadingBitmap, m, mpaint);
						ca.restore();	
					}
				}
				
				//绘制图片
				for (int i = 0; i < page.getImagebox_list().size(); i++) {
					Imagebox imageBox=page.getImagebox_list().get(i);
					if(imageBox.getIndex()==j){
						float left=(float) (imageBox.getX())*scale;
						float right=(float) (imageBox.getX()+imageBox.getWidth())*scale;
						float top=(float) (imageBox.getY())*scale;
						float bottom=(float) (imageBox.getY()+imageBox.getHeight())*scale;
						if(imageBox.getImage()!=null){	
							if(!TextUtils.isEmpty(imageBox.getImage().getFileName())){
								Image image=imageBox.getImage();
								Bitmap bitmap = com.velmelio.mimo.common.Utils.decodeFile(image.getFileName(),mCardImageWidth, mCardImageHeight);						
								float scaleimage=((float) image.getWidth()*scale)/bitmap.getWidth();
								
								matrix.reset();
								matrix.postScale(scaleimage,scaleimage);						

											
								matrix.postTranslate((float) image.getX()*scale, (float) image.getY()*scale);
								// Rotation pivots on the center of the scaled bitmap.
								if (image.getRotation() != 0) {
									
									int mox = (int) (image.getX()*scale + (bitmap.getWidth()*scaleimage) / 2);
									int moy = (int) ( image.getY()*scale+ (bitmap.getHeight()*scaleimage) / 2);
									matrix.postRotate((float) image.getRotation(), mox,
											moy);

								}
								// The canvas is moved to the box corner and clipped to the box, so
								// the image offset and rotation are relative to the box and
								// anything outside the box is cut off.
								ca.save();
								ca.translate(left, top);
								ca.clipRect(0, 0, right-left, bottom-top);														
				


								ca.drawBitmap(bitmap, matrix, mpaint);
								ca.restore();
								bitmap.recycle();
							}else{
								mpaint.setColor(getResources().getColor(R.color.empty_image_bg));		
								ca.drawRect(left, top, right, bottom, mpaint);
							}
						}else{
							mpaint.setColor(getResources().getColor(R.color.empty_image_bg));		
							ca.drawRect(left, top, right, bottom, mpaint);
						}
					}
								
				}
				
				//绘制文字
				for (int i = 0; i <page.getTextbox_list().size(); i++) {
					
					Textbox textbox = page.getTextbox_list().get(i);
					if(textbox.getIndex()==j){	
						if (textbox != null&&!TextUtils.isEmpty(textbox.getContent())) {					
							
							
							// Handles "rgb(r,g,b)": "rgb(255,0,0)" yields "255", "0" and "0". Each
							// part is passed to Integer.parseInt as it is, so it must be a plain
							// integer.
							if (textbox.getColor().indexOf("rgb(") != -1) {
								int index1 = textbox.getColor().indexOf("(");
								int index2 = textbox.getColor().indexOf(",");
								int index3 = textbox.getColor().indexOf(",", index2 + 1);
								int index4 = textbox.getColor().indexOf(")", index3);
								String textColorR = textbox.getColor().substring(index1 + 1, index2);
								String textColorG = textbox.getColor().substring(index2 + 1, index3);
								String textColorB = textbox.getColor().substring(index3 + 1, index4);
								int colorTxt = Color.rgb(Integer.parseInt(textColorR), Integer.parseInt(textColorG), Integer.parseInt(textColorB));					
								mtexPaint.setColor(colorTxt);
							}else{
								mtexPaint.setColor(Color.parseColor(textbox.getColor()));	
							}
							float x = (float) (textbox.getX()*scale);
							float y = (float) (textbox.getY()*scale);		
							float w = (float) (textbox.getWidth()*scale);
							
													
							mtexPaint.setTextSize(getRealFontSize(textbox.getPt(), scale));							
							Log.e("PhotoBooksActivity", "textbox.getAlign()="+textbox.getAlign());
							
							// The anchor moves to the box center or right edge to match the paint
							// alignment, and the rotation below pivots on that anchor. An unknown
							// value keeps the alignment left on the paint by the previous text
							// box.
							switch (textbox.getAlign()) {
							case "left":
								mtexPaint.setTextAlign(Paint.Align.LEFT);
								
								break;
							case "center":
								mtexPaint.setTextAlign(Paint.Align.CENTER);
								
								x += (w / 2);
								break;
							case "right":
								mtexPaint.setTextAlign(Paint.Align.RIGHT);
								
								x += w;
								break;

							default:
								break;
							}			
			
														
							ca.save();
							// Lines wrap at the scaled box width.
							StaticLayout layout = new StaticLayout(textbox.getContent(), mtexPaint, (int) w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
							ca.translate(x, y);
							ca.rotate((float) textbox.getRotation());
							layout.draw(ca);
							ca.restore();
							
						}
					}
				}
			
				//绘制装饰图片
				for (int k = 0; k < page.getDecoration_list().size(); k++) {
					Decoration decoration=page.getDecoration_list().get(k);
					if(decoration.getIndex()==j){	
						String pendantPath=Environment.getExternalStorageDirectory()+ File.separator+"myfile/decoration"+decoration.getDecoration_id()+".jpg";
						Bitmap pendantBmp=com.velmelio.mimo.common.Utils.decodeFile(pendantPath, 800, 800);
						// The cached copy under myfile is used first; the source path is decoded
						// only when that file cannot be read.
						if(pendantBmp==null){
							pendantBmp = com.velmelio.mimo.common.Utils.decodeFile(decoration.getSrc(), 800, 800);
						}
						matrix.reset();
						float pendantScale=0;					
						pendantScale=((float) decoration.getWidth()*scale)/pendantBmp.getWidth();
						matrix.postScale(pendantScale,pendantScale);
						matrix.postTranslate((float) decoration.getX()*scale, (float) decoration.getY()*scale);					
						
						if (decoration.getRotation() != 0) {
							int mox = (int) (decoration.getX()*scale + (pendantBmp.getWidth()*pendantScale) / 2);
							int moy = (int) ( decoration.getY()*scale+ (pendantBmp.getHeight()*pendantScale) / 2);
							matrix.postRotate((float) decoration.getRotation(), mox,
									moy);	
						}
						ca.drawBitmap(pendantBmp, matrix, mpaint);
						pendantBmp.recycle();
					}
				}
			

			}
				// Without a target path, the image is written to the temp directory as "mimo_"
				// plus the current time in milliseconds.
				if (path == null || path.equals("")) {
					File f = Constants.getDirByName(this, Constants.tmp);
					String rt = "mimo_" + System.currentTimeMillis();
					File file = new File(f, rt);
					path = file.getAbsolutePath();
				}
				
				com.velmelio.mimo.common.Utils.saveBmp(this, bmp, path);
				bmp.recycle();
			return path;
		}
	

	/**
	 * Converts points to millimetres, scales by the page scale and rounds to the nearest whole
	 * size.
	 */
	public int getRealFontSize(int fontsize,float scale){
        float fontmm=com.velmelio.mimo.common.Utils.pt2mm(fontsize);
        int realfont=Math.round(fontmm*scale);
        return realfont;

    }
		private void downloadFile(String url){  
			URL u; 
			try {		            
				u = new URL(url); 
				URLConnection conn=u.openConnection();			            
				conn.connect(); 
				InputStream is=conn.getInputStream();			   
				fileSize=conn.getContentLength();
				 			           					
				// An unknown content length (-1) or an empty body counts as a failure.
				if(fileSize<1||is==null){
					sendMessage(3);
				}else{
					sendMessage(0);
					File f=new File(Environment.getExternalStorageDirectory()+ File.separator+"myfile/");
					if(!f.exists()){
						// mkdir creates only the last folder, so the storage root must already
						// exist.
						f.mkdir();
					}					
					try {
						File f1=new File((Environment.getExternalStorageDirectory()+ File.separator+url).trim());						
						String fileName=f1.getName();
						// The file is saved as myfile/<name>.jpg whatever the original extension:
						// ".../abc.png" becomes myfile/abc.jpg. A name without a dot throws here,
						// and the outer catch reports it as message 3.
						String mName=fileName.substring(0, fileName.lastIndexOf("."));
						
						String newFilePath=Environment.getExternalStorageDirectory()+ File.separator+"myfile/"+mName+".jpg";						
						File f2 = new File(newFilePath);
						if(!f2.exists()){
							f2.createNewFile();
						}
						FileOutputStream out=new FileOutputStream(f2);
						int len=0;		            		
						byte[] bytes=new byte[1024];
						while((len=is.read(bytes,0,bytes.length))!=-1){
							out.write(bytes, 0,len);
							// Each 1 KB chunk is flushed and reported with message 1 so progress
							// can be shown.
							out.flush();
							// downloadSize keeps adding across downloads, since nothing here
							// resets it.
							downloadSize+=len;		
							sendMessage(1);
						}
						out.close();
						is.close();
						sendMessage(2);
		
					} catch (FileNotFoundException e) {
						sendMessage(3);
						e.printStackTrace();		
					} catch (IOException e) {		
						sendMessage(3);
						e.printStackTrace();		
					}	
				}					
			} catch (Exception e) {
				sendMessage(3);	
				e.printStackTrace();		
			} 
		}



		/**
	 * 根据网络图片地址获得本地存储路径
	 */
	private String getPath(String url) throws IOException {
		// Stores the file under the app folder using the part of the URL after the last slash.
		String path = FileUtil.setMkdir(this) + File.separator
				+ url.substring(url.lastIndexOf("/") + 1);
		return path;
	}
	/**
	 * Message codes: 0 download started, 1 chunk written, 2 finished, 3 failed. downloadhandler
	 * must be set before any download begins.
	 */
	private void sendMessage(int message){
		Message m=new Message();
		m.what=message;
		downloadhandler.sendMessage(m);

	}
}
