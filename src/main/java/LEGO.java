/**
 * Drives a line-following robot through an RCX brick to deliver coffee along a corridor. main
 * builds the RCX link and, when it reports ok, starts CercaRichiesta, which moves crossing to
 * crossing, probes each side with the sensor arm and hands each request it finds to PortaCaffe.
 * Movement is layered: primitive methods set motor direction and power and switch outputs on, and
 * timed variants add a wait, an Off and a 1000 pause. Line routines poll the light sensor on
 * SENSOR_3 against SOGLIA_NERO and SOGLIA_BIANCO, and SeguiNeroSen's outcome codes steer the
 * higher routines. The static dir_avanti keeps the travel direction across calls.
 */
public class LEGO
{
  /**
   * Port codes for the three sensor inputs, passed as strings. SENSOR_3 carries the light sensor,
   * and SENSOR_1 and SENSOR_2 are set up as touch inputs.
   */
  public static String SENSOR_1 = "00";
  public static String SENSOR_2 = "01";
  public static String SENSOR_3 = "02";
  
  public static String SENSOR_TOUCH = "01";
  public static String SENSOR_LIGHT = "03";
  public static String SENSOR_TEMP = "02";
  public static String SENSOR_ROT = "04";
  
  public static String SENSOR_RAW = "00";
  public static String SENSOR_MODE_RAW = "00";
  
  /**
   * Mode codes are two hex digits passed to SetSensorMode. The routines here use only
   * SENSOR_MODE_PERCENT, so light readings are percentages compared with the thresholds below.
   */
  public static String SENSOR_MODE_BOOL = "20";
  public static String SENSOR_MODE_EDGE = "40";
  public static String SENSOR_MODE_PULSE = "60";
  public static String SENSOR_MODE_PERCENT = "80";
  public static String SENSOR_MODE_CELSIUS = "a0";
  public static String SENSOR_MODE_FAHRENHEIT = "c0";
  public static String SENSOR_MODE_ROTATION = "e0";
 
  public static int OUT_A = 1;
  public static int OUT_B = 2;
  public static int OUT_C = 4;
  
  public static int ON = 80;
  public static int OFF = 40;
  
  public static String SOUND_CLICK = "00";  
  public static String SOUND_DOUBLE_BEEP =  "01";
  public static String SOUND_DOWN = "02";
  public static String SOUND_UP = "03";
  public static String SOUND_LOW_BEEP = "04";
  public static String SOUND_FAST_UP = "05";
  
  /**
   * Index of the last crossing. CercaRichiesta turns round on reaching it, and again on coming
   * back to crossing 1.
   */
  public static int MAX_INC = 2;

  /**
   * AvantiNeroTouch returns TOCCO, BIANCO or SUPER_BIANCO, and SeguiNeroSen returns TOCCO,
   * INCROCIO or ERROR. INCROCIO and SUPER_BIANCO are both 2.
   */
  public static int ERROR = -1;
  public static int INCROCIO = 2;
  public static int SUPER_BIANCO = 2;
  public static int BIANCO = 1;
  public static int TOCCO = 0;
  
  
  /**
   * Light bands used throughout: 42 or less is the black line, 43 to 58 is floor, and above 58 is
   * the brighter mark that SeguiNeroSen reports as a crossing.
   */
  public static long SOGLIA_NERO = 42;
  public static long SOGLIA_BIANCO = 58;

  
  /**
   * True while i counts upward in CercaRichiesta. It is flipped at each end of the corridor and
   * passed to PortaCaffe.
   */
  public static boolean dir_avanti = true;
  
  public static int SINISTRA = 0;
  public static int DESTRA = 1;

  /**
   * Single link to the brick, used by every motor and sensor call.
   */
  public RCX rcx;

  LEGO()
  {
    rcx = new RCX();
  }  

  public static void main(String[] args)
  {
    LEGO lego = new LEGO();
    // Without a working link the program ends without moving.
    if (lego.rcx.ok)
      lego.CercaRichiesta();
  }

  void Avanti()
  {
    // Forward needs OUT_C forward and OUT_A reversed; Indietro swaps the two.
    rcx.SetMotorPower(OUT_A, OUT_C, 1);
    rcx.SetMotorDirFwd(OUT_C);
    rcx.SetMotorDirRev(OUT_A);
    rcx.On(OUT_A,OUT_C);
  }
  
  /**
   * Avanti starts at power 1, and the power is then set to the requested level. After time the
   * motors stop, and the extra 1000 pause means each call ends at rest. Every timed mover below
   * follows this pattern.
   */
  void Avanti(int time, int power)
  {
    Avanti();
    rcx.SetMotorPower(OUT_A,OUT_C,power);
    rcx.WaitSys(time);
    rcx.Off(OUT_A,OUT_C);
    rcx.WaitSys(1000);
  }


  /**
   * Busy-waits with the motors on at power 1 until the reading drops to 42 or less. It then stops
   * and adds a 1000 push at power 7, which the log calls a small step.
   */
  void AvantiAlNero() {
    
    System.out.println("Eseguo la AvantiAlNero() non ricorsiva!");
    Avanti();
    while(rcx.GetValueSen(SENSOR_3) > SOGLIA_NERO)
    {}
    System.out.println(" e vedo:"+rcx.GetValueSen(SENSOR_3));
    Stop();
    Avanti(1*1000, 7);
    System.out.println("..passettino..");  
  }
 
  void AvantiBianco(){
    
    // Each pass calls CalibraSensore, which re-applies type and mode and returns a value used only
    // for logging. The loop condition takes its own separate reading.
    rcx.SetSensorMode(SENSOR_3, SENSOR_MODE_PERCENT);                                                               
    Avanti();
    while(rcx.GetValueSen(SENSOR_3) > SOGLIA_NERO)
    {
      long bia=CalibraSensore();
      System.out.println("Sto vedendo: "+bia+" AB");
    }
    Stop();
    }

  void AvantiNero(){
    
    rcx.SetSensorMode(SENSOR_3, SENSOR_MODE_PERCENT);                                                               
    Avanti();
    // Mirror of AvantiBianco: it runs while the sensor stays on black and stops at the first
    // reading above 42.
    while(rcx.GetValueSen(SENSOR_3) <= SOGLIA_NERO)                                                     
    {
      long nero =CalibraSensore();
      System.out.println("Sto vedendo: "+nero+" AN");                                       
                                                                           }
    Stop();
  }                                                              

/**
 * A first reading above 42 returns BIANCO at once without moving, even when it is above 58, so
 * SUPER_BIANCO only arises after driving along black. Otherwise the loop polls touch and light
 * until either changes. A touch of 1 wins; after that, a last reading of 70 gives SUPER_BIANCO and
 * 50 gives BIANCO.
 */
int AvantiNeroTouch(){
      
   /*inizio uguale ad avanti nero*/
       
    long tocco=rcx.GetValueSen(SENSOR_1);
    long value=CalibraSensore();
                               
    if (value > SOGLIA_NERO){
        return BIANCO;                                                 
    }
    
    Avanti();   //motori
    
    while((value <= SOGLIA_NERO) && (tocco==0))
    {
      tocco=rcx.GetValueSen(SENSOR_1);
      value=rcx.GetValueSen(SENSOR_3);
      System.out.println("Sto vedendo: "+value+" "+Col(value)+" ANT");
      System.out.println("Sto sentendo: "+tocco);
    }
    System.out.println("Sto vedendo: "+value+" "+Col(value)+" ANT");
    System.out.println("Sto sentendo: "+tocco);
    Stop();
    // Touch is checked before light, so a contact on the bright mark still reports TOCCO.
    if (tocco==1)  {
      return TOCCO;
    }
     else { if (value > SOGLIA_BIANCO) {
       return SUPER_BIANCO;
     }
           else return BIANCO;
    }   /*fine uguale ad avanti nero*/ 
      
  }                                                                           
 

  

  /**
   * Sets SENSOR_1 to touch type before polling it, then backs away 1000 at power 3 after contact.
   */
  void AvantiTouch()
  {
    rcx.SetSensorType(SENSOR_1, SENSOR_TOUCH);
    
    Avanti();
    while (rcx.GetValueSen(SENSOR_1) == 0)
    {}
    Stop();
    Indietro(1*1000, 3);
  }

  /**
   * Re-applies light type and percent mode on SENSOR_3 before each read, so callers get a
   * percentage even if the mode was never set before.
   */
  long CalibraSensore(){

  rcx.SetSensorType(SENSOR_3, SENSOR_LIGHT);
  
  rcx.SetSensorMode(SENSOR_3, SENSOR_MODE_PERCENT);     //accende senso 3

  long val = rcx.GetValueSen(SENSOR_3);
  return val;
  
}                                                       //ritorna la percentuale di luce

/**
 * Each segment pairs AvantiAlNero, which regains the line, with SeguiNeroSen, which follows it to
 * the next stop. nincroci must be at least 1 because the countdown stops at i equal to 1: for
 * example, 3 gives two loop passes plus the final pair, three segments in all. With vaicaffe true,
 * the robot first backs onto the line and turns round, then runs the pair in the opposite order,
 * since it already sits on black.
 */
void Casa(int nincroci,boolean vaicaffe)
{
  int i;
  
  System.out.println("Eseguo la Casa()");
  if (!vaicaffe) {
    for(i=nincroci;i!=1;i--)
    {
      AvantiAlNero();
      SeguiNeroSen();
    }
    AvantiAlNero();
    SeguiNeroSen();
  }

  else {
    IndietroAlNero();
    Inverti();
    for(i=nincroci;i!=1;i--) 
    {
      SeguiNeroSen();
      AvantiAlNero();
     
    }
    SeguiNeroSen();
  }
  
        
  
  System.out.println("Sono arrivato a casa, aspetto il caffè!");
}

/**
 * After a 4000 drive at power 1, alternates short nudges with right rotations of 650 at power 6
 * until the reading falls below 42.
 */
void CercaNeroDx()
{
  Avanti(4*1000, 1);
  while( rcx.GetValueSen(SENSOR_3) >= SOGLIA_NERO)
  {
    Avanti(80,1);
    RuotaDx(650,6);
  }
  rcx.Off(OUT_A,OUT_C);      
}

void CercaNeroSx()
{
  Avanti(4*1000, 1);
  while( rcx.GetValueSen(SENSOR_3) >= SOGLIA_NERO)
  {
    Avanti(80,1);
    RuotaSx(650,6);
  }
  rcx.Off(OUT_A,OUT_C);
}    

/**
 * Each pass regains the line and follows it. ERROR shuts the brick down and breaks out. TOCCO
 * leaves i unchanged, so the pass repeats. i rises while dir_avanti is true and falls while it is
 * false; with MAX_INC at 2 the ends flip the direction, so i cycles 1, 2, 1, 2 and the loop leaves
 * only through the ERROR break.
 */
void CercaRichiesta()
{
  int i,outcome;
  
  for(i=1;i<=MAX_INC;)  //i=incrocio
  {
    System.out.println("SCATTO INIZIALE!!!!");
    AvantiAlNero();   //first avanti al nero dopo il reset abbassata
     
    System.out.println("Vado avanti : "+dir_avanti);
    outcome=SeguiNeroSen();               //outcome: errore tocco o incrocio
    
    if(outcome==ERROR)  //perso (error)
    {
      rcx.PlaySound(SOUND_DOWN);
      System.out.println("Mi sono perso davvero, SIGH!! :(((");
      Stop();
      rcx.RCXOff();
      break; 
    } 
        
    if(outcome==INCROCIO)  //se è arrivato a un incrocio
    {
      System.out.println("Sono arditamente arrivato all'incrocio n° "+i+" !!");
      
      // Only the arm moves during the probe. A black reading on that side is taken as a coffee
      // request.
      if(RuotaSenDx90())
      {
        System.out.println("e'avanti? : "+dir_avanti);
        PortaCaffe(i,dir_avanti,DESTRA);
      }
      else
      {
        //no caffe'
        System.out.println("Qui nessuno vuole il Caffe' :( ");
      }
      if(RuotaSenSx90())
      {
        System.out.println("e'avanti? : "+dir_avanti);
        PortaCaffe(i,dir_avanti,SINISTRA);
      }
      else
      {
        //no caffe'
        System.out.println("Qui nessuno vuole il Caffe' :( ");
      }
      // The turn and the flip happen before the counter moves, so the decrement below heads back
      // toward crossing 1.
      if (i==MAX_INC) {
        System.out.println("Sono arrivato alla fine del corridoio!!!");
        IndietroAlNero();
        Inverti();
        dir_avanti=!dir_avanti;
        System.out.println("Mi dovrei esser girato per RITORNARE!!!");
      } 
      
      // Reached after coming back to crossing 1. Flipping here makes the increment below restart
      // the upward run.
      if (i==1 && dir_avanti==false) {
        System.out.println("Sono ritornato all'inizio del corridoio!!!");
        IndietroAlNero();
        Inverti();
        dir_avanti=!dir_avanti;
        System.out.println("Mi dovrei esser girato per RIANDARE!!!");
      }
      if(dir_avanti==true)
      {
        i++;
      }
      else
      {   
        i--; 
      }
    }
  }
}

/**
 * Used only to label readings in log output; no decision depends on it.
 */
public String Col(long valueIn)
{
  if (valueIn<=SOGLIA_NERO)
  {
    return "Nero";
  }
  if (valueIn<=SOGLIA_BIANCO) {
    return "Bianco";
  }
  else{ 
    return "Super_Bianco";
  }
}

/**
 * Rotates right in 1500 steps at power 7, each followed by a 50 nudge, until the sensor leaves
 * black. Inverti pairs it with GiraAlNero, which keeps rotating right until black is met again.
 */
void GiraAlBianco()
{
  System.out.println("Eseguo la GiroAlBianco()");
  while(rcx.GetValueSen(SENSOR_3)<=SOGLIA_NERO)
  {
    RuotaDx(1*1500,7);
    Avanti(50,1);
  }
}

void GiraAlBiancoDx()
{
  System.out.println("Eseguo la GiroAlBiancoDx()");
  while(rcx.GetValueSen(SENSOR_3)<=SOGLIA_NERO)
  {
    RuotaDx(1*1000,7);
    Avanti(50,1);
  }
}

void GiraAlBiancoSx()
{
  System.out.println("Eseguo la GiroAlBiancoSx()");
  while(rcx.GetValueSen(SENSOR_3)<=SOGLIA_NERO)
  {
    RuotaSx(1*1000,7);
    Avanti(50,1);
  }
}

/**
 * Each step nudges forward 300 and rotates right twice, with a zero-power backward call between,
 * until the reading reaches black.
 */
void GiraAlNero()
{
  System.out.println("Eseguo la GiroAlNero()");
  while (rcx.GetValueSen(SENSOR_3)>SOGLIA_NERO)
  {
    Avanti(300,1);
    RuotaDx(1*1500,7);
    Indietro(20,0);
    RuotaDx(1*1500,7);
  }
}

/**
 * Drives 1000 at power 2, then alternates nudges with right rotations of 2000 until a reading
 * below 42 appears. PortaCaffe uses it after GiraAlBiancoDx.
 */
void GiraDx()
{
  System.out.println("Eseguo la GiraDx()");
  Avanti(1*1000,2);
  while((rcx.GetValueSen(SENSOR_3) >= SOGLIA_NERO)) {
    Avanti(80,1);
    RuotaDx(2*1000,7);
  }
}

/**
 * Pivots by powering only OUT_C at 7 while OUT_A gets power 0.
 */
void GiraDx(int time)
{   
  rcx.SetMotorDirFwd(OUT_C);
  rcx.SetMotorDirRev(OUT_A);
  rcx.SetMotorPower(OUT_A,0);
  rcx.SetMotorPower(OUT_C,7);
  rcx.On(OUT_A,OUT_C);
  rcx.WaitSys(time);
  rcx.Off(OUT_A,OUT_C);
  rcx.WaitSys(1000);
}

void GiraSx()
{
  System.out.println("Eseguo la GiraSx()");
  Avanti(1*1000,2);
  while((rcx.GetValueSen(SENSOR_3) >= SOGLIA_NERO)) {
    Avanti(80,1);
    RuotaSx(2*1000,7);
  }
}

void Indietro()
{
  rcx.SetMotorPower(OUT_A, OUT_C, 1);
  rcx.SetMotorDirFwd(OUT_A);
  rcx.SetMotorDirRev(OUT_C);
  rcx.On(OUT_A,OUT_C);
}

void Indietro(int time,int power)
{
  Indietro();
  rcx.SetMotorPower(OUT_A,OUT_C,power);
  rcx.WaitSys(time);
  rcx.Off(OUT_A,OUT_C);
  rcx.WaitSys(1000);
}  

/**
 * Backs at power 1 and busy-waits until black, leaving the robot stopped on the line for Inverti.
 */
void IndietroAlNero()
{
  System.out.println("Eseguo la IndietroAlNero()");
  Indietro();
  while( rcx.GetValueSen(SENSOR_3) > SOGLIA_NERO)
  {}
  Stop();
}

void Inverti()
{
  System.out.println("Eseguo la Inverti()");
  GiraAlBianco();
  GiraAlNero();
}

/**
 * Backs 300 first, because it is called right after VaiStanza ends on a touch contact.
 */
void InvertiDallaPorta()
{
  System.out.println("Eseguo la InvertiDallaPorta()");
  Indietro(300,1);
  GiraAlBianco();
  GiraAlNero();
}

/**
 * Makes a wide turn of two 4500 right rotations around a 300 push, then searches with nudges and
 * rotations until a reading below 42.
 */
void InvertiDiBotto(){
  RuotaDx(3*1500,7);
  Avanti(300,3);
  RuotaDx(3*1500,7);  
  while(rcx.GetValueSen(SENSOR_3) >= SOGLIA_NERO) {
    long col=CalibraSensore();
    System.out.println("Sto vedendo: "+col+" "+Col(col));                                                                              
    Avanti(200,1);
    RuotaDx(2*1000,7);
    Indietro(80,1);
    RuotaDx(2*1000,7);
  }
  rcx.Off(OUT_A,OUT_C);
}

/**
 * lato is relative to the robot's current heading, and latotrad restates it for the direzione-true
 * heading; for example, direzione false with lato DESTRA gives Sinistra. The robot returns with
 * Casa, waits on SENSOR_2, and turns round. It retraces incrocio segments, turns to latotrad,
 * follows the side line with VaiStanza, then rejoins the corridor.
 */
void PortaCaffe(int incrocio, boolean direzione, int lato)
{
  System.out.println("Eseguo la PortaCaffe()");
  int i;
  String latotrad;
  
  if (direzione) {
    if(lato==SINISTRA) {
        latotrad="Sinistra";}
     else
       latotrad="Destra";
  }
  else
  {
    if (lato==DESTRA)
    {
      latotrad="Sinistra";
    }
    else
    {
      latotrad="Destra";
    }
  }
  System.out.println("Devo portare il Caffe all'incrocio "+ incrocio+" Stanza a "+latotrad); 
  Casa(incrocio,direzione);
   
  
  // Busy-waits until SENSOR_2 reads non-zero; there is no timeout.
  while(rcx.GetValueSen(SENSOR_2)==0){}
      System.out.println("Ora ho il caffè, lo porto a dastinazione...forse");
      Indietro(1*1000,1);
      Inverti();
      SeguiNeroSen();
    
  
    // The loop runs incrocio minus 1 times, and the AvantiAlNero after it adds the last approach.
    // For incrocio 2 that is one loop pass plus the final one, followed by a 500 push at power 2.
    for(i=incrocio;i>1;i--)
    {
     System.out.println("Devo superare ancora "+i+" incroci per portare il caffè a destinazione");
     AvantiAlNero();
     SeguiNeroSen();
    }
  
  AvantiAlNero();
  Avanti(500,2);
  
  System.out.println("Mi giro verso la stanza");
  // The turn is chosen by comparing strings, so latotrad must keep these exact spellings.
  if (latotrad.equals("Sinistra"))
  {                             
    GiraAlBiancoSx();                      
    GiraSx();
  }
  
  else   {
    GiraAlBiancoDx();
    GiraDx();
  }
  System.out.println("vado dritto verso la stanza");
  VaiStanza();
  System.out.println("Caffè consegnato! torno all'incrocio e continuo esplorazione");
  // Turns round at the door, follows back to the corridor line and pushes 1000 at power 5.
  InvertiDallaPorta();
  SeguiNeroSen();
  AvantiAlNero();
  Avanti(1*1000,5);
  // The four branches differ only in turn side. The turn is right when direzione is true with
  // Sinistra or false with Destra, and left otherwise. Each then advances 1500, calls Inverti and
  // follows to the next stop.
  if (direzione)
  {
    if (latotrad.equals("Sinistra"))
    {
      System.out.println("Ho superato l'incrocio. Inizio la manovra per rimettermi in avanti");
      GiraAlBiancoDx();
      GiraDx();
      System.out.println("vado un po avanti prima di invertire");
      Avanti(1500,2);
      Inverti();
      SeguiNeroSen();
    }
    else
    {
      
      GiraAlBiancoSx();
      GiraSx();
      System.out.println("vado un po avanti prima di invertire");
      Avanti(1500,2);
      Inverti();
      SeguiNeroSen();
    }
  }
  else
  {
    if (latotrad.equals("Sinistra"))
    {
        GiraAlBiancoSx();
        GiraSx();
        System.out.println("vado un po avanti prima di invertire");
        Avanti(1500,2);
        Inverti();
        SeguiNeroSen();
    }
    else
    {
        GiraAlBiancoDx();
        GiraDx();
        System.out.println("vado un po avanti prima di invertire");
        Avanti(1500,2);
        Inverti();
        SeguiNeroSen();
    }
  }
  
}  

/**
 * Both motors forward, whereas Avanti drives them in opposite directions, so the robot spins. The
 * power stays whatever the caller last set.
 */
void RuotaDx()
{
  rcx.SetMotorDirFwd(OUT_C);
  rcx.SetMotorDirFwd(OUT_A);
  rcx.On(OUT_A,OUT_C);
}

void RuotaDx(int time, int power)
{
  rcx.SetMotorPower(OUT_A,power);
  rcx.SetMotorPower(OUT_C,power);
  RuotaDx();
  rcx.WaitSys(time);
  rcx.Off(OUT_A,OUT_C);
  rcx.WaitSys(1000);
}

/**
 * OUT_B moves only the sensor arm. The probes pair equal times in each direction to bring it back.
 */
void RuotaSenDx()
{
  rcx.SetMotorDirRev(OUT_B);
  rcx.On(OUT_B);
}

void RuotaSenDx(int time,int power)
{
  rcx.SetMotorPower(OUT_B,power);
  RuotaSenDx();
  rcx.WaitSys(time);
  rcx.Off(OUT_B);
  rcx.WaitSys(1000);

}

/**
 * Swings 850, reads, then swings 850 back before deciding, so the arm returns whatever the result.
 * It reads SENSOR_3 directly, relying on percent mode set by an earlier CalibraSensore.
 */
boolean RuotaSenDx90()
{
  RuotaSenDx(850,1);
  long trovato=rcx.GetValueSen(SENSOR_3);
  System.out.println("Sto vedendo: "+trovato+" "+Col(trovato));
  RuotaSenSx(850,1);
  
  if(trovato<=SOGLIA_NERO) {
    return true;
  }
  else {
    return false;
  }
}     

void RuotaSenSx()
{
  rcx.SetMotorDirFwd(OUT_B);
  rcx.On(OUT_B);
}

void RuotaSenSx(int time,int power)
{
  rcx.SetMotorPower(OUT_B,power);
  RuotaSenSx();
  rcx.WaitSys(time);
  rcx.Off(OUT_B);
  rcx.WaitSys(1000);
}     

/**
 * Same probe, to the other side.
 */
boolean RuotaSenSx90()
{
  RuotaSenSx(850,1);
  long trovato=rcx.GetValueSen(SENSOR_3);
  System.out.println("Sto vedendo: "+trovato+" "+Col(trovato));
  RuotaSenDx(850,1);
  
  if(trovato<=SOGLIA_NERO) {
    return true;
  }
  else {
    return false;
  }
}     

void RuotaSx()
{
  rcx.SetMotorDirRev(OUT_A);
  rcx.SetMotorDirRev(OUT_C);
  rcx.On(OUT_A,OUT_C);
}

void RuotaSx(int time, int power)
{
  rcx.SetMotorPower(OUT_A,power);
  rcx.SetMotorPower(OUT_C,power);
  RuotaSx();
  rcx.WaitSys(time);
  rcx.Off(OUT_A,OUT_C);
  rcx.WaitSys(1000);
}   

/**
 * On BIANCO it rotates right 200 and recurses if that finds black, then rotates left 500 and
 * recurses if black, then turns right 200. Calls returning from recursion still run the rest of
 * the scan. Any other outcome, SUPER_BIANCO included, stops with the touch beep.
 */
void SeguiNero()
 {
  
  System.out.println("Eseguo la SeguiNero()");
  int outcome=AvantiNeroTouch();
  

  if (outcome==BIANCO)
  {
    RuotaDx(200,6);
    long bianco=CalibraSensore();
    System.out.println("Sto vedendo: "+bianco);
    
    if (rcx.GetValueSen(SENSOR_3) <= SOGLIA_NERO)
   {
      SeguiNero();         //RICURSIONE
    }
    RuotaSx(500,5);
    long nero=CalibraSensore();
    System.out.println("Sto vedendo: "+nero);
    
    if (rcx.GetValueSen(SENSOR_3) <= SOGLIA_NERO)
   {
      SeguiNero();       //RICURSIONE
    }
    RuotaDx(200,6);
    Stop();
  }
  
  else
  {
    Stop();
    rcx.PlaySound(SOUND_DOUBLE_BEEP);
    System.out.println("HO TOCCATO!!!");
  }  
}                            

/**
 * Repeats AvantiNeroTouch until a touch, a crossing or a lost line sets a flag. On BIANCO the arm
 * looks 70 right; if that shows floor, it swings 140 to look 70 left. The robot rotates toward
 * whichever side showed black, and every path recentres the arm.
 */
int SeguiNeroSen()
{
  int outcome,errore=0,touch=0,incr=0;
  
  do{
    outcome=AvantiNeroTouch();
    
    if(outcome==BIANCO)                                              
    {
      System.out.println("Guardo a destra");
      RuotaSenDx(70,1);
      long dr=CalibraSensore();
      System.out.println("Sto vedendo: "+dr+" "+Col(dr));
      if(dr<=SOGLIA_NERO){
        RuotaSenSx(70,1);
        RuotaDx(250,7);
        System.out.println("Striscia alla mia DX: Centro occhio, mi allineo con la striscia e la seguo");
      }
      else
      {
        System.out.println("Guardo a sinistra");
        RuotaSenSx(70,1);
        RuotaSenSx(70,1);
        long si=CalibraSensore();
        System.out.println("Sto vedendo: "+si+" "+Col(si));
        if(si<=SOGLIA_NERO){
          System.out.println("Striscia alla mia SX: Centro occhio, mi allineo con la striscia e la seguo");
          RuotaSenDx(70,1);
          RuotaSx(200,7);
        }
        else
        {
          System.out.println("Mi sono perso?? Controllo meglio!!!");
          RuotaSenDx(70,1);
          errore=1;
          Stop();
        }
      }
    } 
    
    if (outcome==TOCCO){
      Stop();
      touch=1;
      rcx.PlaySound(SOUND_DOUBLE_BEEP);
      System.out.println("HO TOCCATO!!");
    }  
    if (outcome==SUPER_BIANCO){
      Stop();
      incr=1;
      rcx.PlaySound(SOUND_FAST_UP);
      System.out.println("C'E' UN INCROCIO!!");
    }                      
  }  while((errore==0)&&(touch==0)&&(incr==0));
  
  if(touch!=0)  //SE HA TOCCATO
  {
    return TOCCO;
  }
  
  if(incr!=0) //SE C'E' UN INCROCIO
  {
    return INCROCIO;
  }
  // A lost line gets one more check: after a 500 push at power 2, a reading of 58 or more counts
  // as a crossing. So 58 qualifies here, while AvantiNeroTouch needs a reading above 58.
  if (errore!=0) {
    Avanti(500,2);
    long perso=rcx.GetValueSen(SENSOR_3);
    System.out.println("Sto vedendo: "+perso+" "+Col(perso));
    if(perso>=SOGLIA_BIANCO){
      return INCROCIO;
    }
    return ERROR;  //SE SI è PERSO
  }
  return 100;
}           

/**
 * Also switches off OUT_B, so arm movement halts together with the wheels.
 */
void Stop()
{
  rcx.Off(OUT_A,OUT_B,OUT_C);
}

/**
 * Keeps calling SeguiNeroSen, retrying after crossing or ERROR outcomes, until it returns TOCCO.
 * It then busy-waits while SENSOR_2 reads 1.
 */
void VaiStanza()
{
  System.out.println("Eseguo VaiStanza()");
  int checktouch=-1;
  while(checktouch!=TOCCO){
    checktouch=SeguiNeroSen();
  }
  rcx.PlaySound(SOUND_UP);
  while (rcx.GetValueSen(SENSOR_2)==1)
  {}
  rcx.PlaySound(SOUND_DOUBLE_BEEP);
}

/**
 * Sets SENSOR_2 to touch type and returns false only for a reading of 1.
 */
boolean VassoioLibero() {
  rcx.SetSensorType(SENSOR_2, SENSOR_TOUCH);
  if (rcx.GetValueSen(SENSOR_2)==1) {
    return false;
  }
  return true;                                                                          
  
}
}
