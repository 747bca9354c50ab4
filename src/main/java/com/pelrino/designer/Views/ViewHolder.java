/*
 * Plain holder for the child views of one list or grid row, so an adapter can find them again
 * without searching the layout. Every non-empty constructor fills position and the four text views
 * t1, d1, d2 and d3, and all but the first add one extra view. No constructor sets username,
 * txtCaption, txtTime or the four section layouts, so they are filled only by setters or by
 * assigning the fields. chkSelected, imgBtn and viewImageView can be set only through the fields.
 * Every field is public, so getters and setters are just another route to the same values.
 */
package com.pelrino.designer.Views;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder{
    /**
     * Row index passed in by every non-empty constructor and changeable through setPosition.
     */
    public int position;
    public TextView t1;
    public TextView d1;
    public TextView d2;
    public TextView d3;
    public ImageView icon;
    public ImageView icon2;
    public ImageView icon3;
    public ImageButton imgBtn;
    public LinearLayout lLayout;
    public GridLayout gridLayout;
    public WebView webView;
    public CheckBox chkSelected;
    /**
     * Filled only by the six-argument View constructor; getView() returns null for holders built
     * any other way unless the field is assigned directly.
     */
    public View view;

    /**
     * Post-style views that no constructor sets; they stay null until setUsername, setCaption or
     * setTime is called or the fields are assigned.
     */
    public TextView username, txtCaption, txtTime;
    /**
     * Has no getter or setter and is reached only through the public field.
     */
    public ViewImageView viewImageView;

    public LinearLayout layoutHeader;
    public LinearLayout layoutBody;
    public LinearLayout layoutComments;
    public LinearLayout layoutFooter;

    /**
     * Empty holder for callers that fill fields one at a time through setters or direct
     * assignment.
     */
    public ViewHolder(){}

    /**
     * Base form of the other constructors: each repeats these five assignments and adds one extra
     * view field, leaving every other field null.
     */
    public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3){
        this.position = position;
        this.t1 = t1;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
    }

    public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, View view){
        this.position = position;
        this.t1 = t1;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.view = view;
    }

    public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, ImageView icon){
        this.position = position;
        this.t1 = t1;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.icon = icon;
    }

    /**
     * Three-icon form, and the only constructor that sets icon2 and icon3.
     */
    public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, ImageView icon, ImageView icon2, ImageView icon3){
        this.position = position;
        this.t1 = t1;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.icon = icon;
        this.icon2 = icon2;
        this.icon3 = icon3;
    }

    public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, WebView webView){
        this.position = position;
        this.t1 = t1;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.webView = webView;
    }

    public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, LinearLayout lLayout){
        this.position = position;
        this.t1 = t1;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.lLayout = lLayout;
    }

    public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, GridLayout gridLayout){
        this.position = position;
        this.t1 = t1;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.gridLayout = gridLayout;
    }



    public int getPosition(){
        return position;
    }

    public View getView(){
        return view;
    }

    public TextView getT1(){
        return t1;
    }

    public TextView getD1(){
        return d1;
    }

    public TextView getD2(){
        return d2;
    }

    public TextView getD3(){
        return d3;
    }

    /**
     * No constructor or setter assigns chkSelected or imgBtn, so these getters return null unless
     * the public fields are set directly.
     */
    public CheckBox getChkSelected() {
        return chkSelected;
    }

    public ImageButton getImgBtn() {
        return imgBtn;
    }

    public ImageView getIcon(){
        return icon;
    }

    public ImageView getIcon2(){
        return icon2;
    }

    public ImageView getIcon3(){
        return icon3;
    }

    public WebView getWebView() {
        return webView;
    }

    public LinearLayout getLinearLayout(){
        return lLayout;
    }

    public GridLayout getGridLayout(){
        return gridLayout;
    }

    public LinearLayout getLayoutHeader() {
        return layoutHeader;
    }

    public LinearLayout getLayoutBody() {
        return layoutBody;
    }

    public LinearLayout getLayoutComments() {
        return layoutComments;
    }

    public LinearLayout getLayoutFooter() {
        return layoutFooter;
    }

    public TextView getUsername() {
        return username;
    }

    public TextView getTxtCaption() {
        return txtCaption;
    }

    public TextView getTxtTime() {
        return txtTime;
    }

    public void setLayoutHeader(LinearLayout layoutHeader) {
        this.layoutHeader = layoutHeader;
    }

    public void setLayoutBody(LinearLayout layoutBody) {
        this.layoutBody = layoutBody;
    }

    public void setLayoutComments(LinearLayout layoutComments) {
        this.layoutComments = layoutComments;
    }

    public void setLayoutFooter(LinearLayout layoutFooter) {
        this.layoutFooter = layoutFooter;
    }

    public void setUsername(TextView username) {
        this.username = username;
    }

    /**
     * The setter names differ from the getters: setCaption fills txtCaption, which getTxtCaption
     * reads, and setTime fills txtTime.
     */
    public void setCaption(TextView txtCaption) {
        this.txtCaption = txtCaption;
    }

    public void setTime(TextView txtTime) {
        this.txtTime = txtTime;
    }

    public void setPosition(int position){
        this.position = position;
    }

    public void setT1(TextView t1){
        this.t1 = t1;
    }

    public void setD1(TextView d1){
        this.d1 = d1;
    }

    /**
     * There is no setD3, so d3 changes only through a constructor or the public field.
     */
    public void setD2(TextView d2){
        this.d2 = d2;
    }

    public void setIcon(ImageView icon){
        this.icon = icon;
    }

    public void setIcon2(ImageView icon2){
        this.icon2 = icon2;
    }

    public void setIcon3(ImageView icon3){
        this.icon3 = icon3;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Fills lLayout, the same field that the LinearLayout constructor sets and getLinearLayout
     * reads; it is separate from the four section layouts.
     */
    public void setLinearLayout(LinearLayout lLayout){
        this.lLayout = lLayout;
    }

    public void setGridLayout(GridLayout gridLayout){
        this.gridLayout = gridLayout;
    }

}
