package com.welrator.cdinnovation.tp.installer.netbeans.property;

public final class PropertyGroups {
    
    public static final Group ICON=new Group("Icon/Indicator","Icon/Indicator","Icon/Indicator");
    public static final Group NUMERIC=new Group("Numeric","Numeric","Numeric");
    public static final Group BAR_NUMERIC=new Group("Bar Numeric","Bar Numeric","Bar Numeric");
    public static final Group BAR_GRAPHIC=new Group("Bar Graphic","Bar Graphic","Bar Graphic");
    public static final Group GENERAL=new Group("General","General","General");
    public static final Group RECEIVE=new Group("Receive","Receive","Receive");
    public static final Group TRANSMIT=new Group("Transmit","Transmit","Transmit");
    public static final Group PARAMETERS=new Group("Parameters","Parameters","Parameters");
    public static final Group GLOBAL = new Group("Global","Global","Global");
    public static final Group BUTTON_PART = new Group("Button Parts","Button Parts","Button Parts");

    public static final Group POSITION=new Group("Position and Size","Position and Size","Position and Size");
    public static final Group TEXT_FONT=new Group("Text and Font","Text and Font","Text and Font");
    public static final Group BACKGROUND=new Group("Background","Background","Background");
    public static final Group BORDER=new Group("Border Line","Border Line","Border Line");

    public static final Group GRID=new Group("Grid","Grid","Grid");
    public static final Group LOGGER=new Group("Logger","Logger","Logger");
    public static final Group ALARM=new Group("Alarm","Alarm","Alarm");
    public static final Group FIXME=new Group("FixMe","Fix Me","Fix Me");

    
    /**
     * Holds a group's name, label and description. The setters change the shared instance, so
     * altering a constant such as GENERAL changes it for every property that holds it.
     */
    public final static class Group{
        private String name;
        private String displayName;
        private String description;
        
        public Group(String name, String displayName, String description){
            this.name=name;
            this.displayName=displayName;
            this.description=description;
        }

        public String getName(){
            return name;
        }
        public void setName(String name){
            this.name=name;
        }

        public String getDisplayName(){
            return displayName;
        }
        public void setDisplayName(String displayName){
            this.displayName=displayName;
        }

        public String getDescription(){
            return description;
        }
        
        public void setDescription(String description){
            this.description=description;
        }

    }
    
}
