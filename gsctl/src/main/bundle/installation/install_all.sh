#!/usr/bin/env bash
# Installs and starts the Consul and Nomad agents on an Amazon Linux 2 machine of the cluster.
#   NODE_MODE       server or client
#   DNS_SERVER_IP   private IP of the first server, whose Consul answers the cluster's DNS
#   CONSUL_MEMBERS  private IPs of all machines, separated by spaces
set -euo pipefail

NOMAD_VERSION=0.11.3
CONSUL_VERSION=1.7.3
: "${NODE_MODE:?server or client}" "${DNS_SERVER_IP:?}" "${CONSUL_MEMBERS:?}"

sudo yum install -y -q unzip curl docker java-11-amazon-corretto-headless
sudo systemctl enable --now docker

for tool in nomad:$NOMAD_VERSION consul:$CONSUL_VERSION; do
  name=${tool%%:*}; version=${tool##*:}
  curl -sSfL -o /tmp/$name.zip "https://releases.hashicorp.com/$name/$version/${name}_${version}_linux_amd64.zip"
  sudo unzip -o -q /tmp/$name.zip -d /usr/local/bin
done

PRIVATE_IP=$(curl -s http://169.254.169.254/latest/meta-data/local-ipv4)
RETRY_JOIN=$(for ip in $CONSUL_MEMBERS; do printf '"%s",' "$ip"; done | sed 's/,$//')
sudo mkdir -p /etc/consul.d /etc/nomad.d /opt/consul /opt/nomad

if [ "$NODE_MODE" = server ]; then
  CONSUL_SERVER='"server": true, "bootstrap_expect": 3, "ui": true,'
  NOMAD_ROLE='server { enabled = true
  bootstrap_expect = 3 }'
else
  CONSUL_SERVER=''
  NOMAD_ROLE=''
fi

sudo tee /etc/consul.d/consul.json >/dev/null <<CONF
{ $CONSUL_SERVER "data_dir": "/opt/consul", "bind_addr": "$PRIVATE_IP", "client_addr": "0.0.0.0",
  "retry_join": [$RETRY_JOIN], "recursors": ["169.254.169.253"], "ports": { "dns": 53 } }
CONF

sudo tee /etc/nomad.d/nomad.hcl >/dev/null <<CONF
data_dir = "/opt/nomad"
bind_addr = "0.0.0.0"
advertise { http = "$PRIVATE_IP" rpc = "$PRIVATE_IP" serf = "$PRIVATE_IP" }
$NOMAD_ROLE
client {
  enabled = true
  options { "driver.raw_exec.enable" = "1" }
}
consul { address = "127.0.0.1:8500" }
CONF

for name in consul nomad; do
  sudo tee /etc/systemd/system/$name.service >/dev/null <<UNIT
[Unit]
Description=$name agent
After=network-online.target
[Service]
ExecStart=/usr/local/bin/$name agent -config=/etc/$name.d
Restart=on-failure
[Install]
WantedBy=multi-user.target
UNIT
done

# The machine resolves *.service.consul through the Consul agent of the first server.
echo "nameserver $DNS_SERVER_IP" | sudo tee /etc/resolv.conf >/dev/null
sudo systemctl daemon-reload
sudo systemctl enable --now consul nomad
echo "Consul and Nomad ($NODE_MODE) started on $PRIVATE_IP"
